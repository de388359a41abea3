package com.bytedance.cache.provider

import com.google.gson.JsonObject

/**
 * 策略提供者接口，策略组件需要实现
 */
interface StrategyProvider {

    /**
     * 优先级
     */
    fun getPriority(): Int

    /**
     * 聚合当前组件下的所有策略
     * 外部调用时，若该方法耗时，请在子线程中调用
     */
    fun getStrategy(): JsonObject?
}
