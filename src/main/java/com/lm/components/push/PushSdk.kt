/*
 * Collects the push dependencies from a ComponentProvider into process-wide nullable fields that
 * PushServiceImpl reads directly. initialize stores every provider value first, then checks six of
 * them in a fixed order, and only then configures the push service and sets the local notification
 * channel. receiveHandler is the one field that is not checked, so it may stay null. initialize
 * has to run before start, because the work that start triggers reads config, threadPool, report
 * and the stored application context.
 */
package com.lm.components.push

import android.app.Application
import com.bytedance.push.d.m
import com.lm.components.push.config.PushKeyConfig
import com.lm.components.push.config.PushSettings
import com.lm.components.push.api.ComponentProvider
import com.lm.components.push.api.EventTracker
import com.lm.components.push.api.Logger2
import com.lm.components.push.api.PushMonitor
import com.lm.components.push.api.PushReceiveHandler
import com.lm.components.push.api.PushThreadPool
import com.lm.components.push.internal.MessageShowHandler

object PushSdk {
    // 参数

    // 基础配置
    var config: PushSettings ? = null
    // 密钥配置
    var keyConfig: PushKeyConfig ? = null
    // 日志打印
    var logger: Logger2? = null
    // 线程池
    var threadPool: PushThreadPool? = null
    // 第三方回报
    var report: EventTracker ? = null
    // 异常监控
    var monitor: PushMonitor? = null
    // 透传消息处理
    var receiveHandler: PushReceiveHandler? = null

    // 实现
    private val impl: PushServiceImpl = PushServiceImpl()

    /**
     * If a check fails, the RuntimeException is thrown after all seven fields have been assigned,
     * so the other fields keep their new values. Neither initPush nor the channel setup runs in
     * that case. By the time the channel parameters are read, config is known to be non-null.
     */
    fun initialize(application: Application, dependency: ComponentProvider, pushListener: m?) {
        // 注入依赖
        config = dependency.getSettings()
        keyConfig = dependency.getKeyConfig()
        logger = dependency.getLogger()
        threadPool = dependency.getThreadManager()
        report = dependency.getEventTracker()
        monitor = dependency.getMonitor()
        receiveHandler = dependency.getReceiveHandler()

        // 检测参数
        checkDependencies()
        // 初始化推送
        initPush(application, pushListener)
        // 设置本地推送的参数
        MessageShowHandler.setChannelParams(config?.getPushChannelId(), config?.getPushChannelName())
    }

    /**
     * The first null field in this order decides which exception message is thrown. For example,
     * if both logger and monitor are null, only the logger message appears.
     */
    private fun checkDependencies() {
        checkConfig()
        checkKeyConfig()
        checkLogger()
        checkThreadPool()
        checkReport()
        checkMonitor()
    }

    private fun checkConfig() {
        if (config == null) {
            throw RuntimeException("请通过 IPushDependency 注入 IPushConfig 实例")
        }
    }

    private fun checkKeyConfig() {
        if (keyConfig == null) {
            throw RuntimeException("请通过 IPushDependency 注入 IPushKeyConfig 实例")
        }
    }

    private fun checkLogger() {
        if (logger == null) {
            throw RuntimeException("请通过 IPushDependency 注入 IPLog 实例")
        }
    }

    private fun checkThreadPool() {
        if (threadPool == null) {
            throw RuntimeException("请通过 IPushDependency 注入 IPushThreadPool 实例")
        }
    }

    private fun checkReport() {
        if (report == null) {
            throw RuntimeException("请通过 IPushDependency 注入 IPushReport 实例")
        }
    }

    private fun checkMonitor() {
        if (monitor == null) {
            throw RuntimeException("请通过 IPushDependency 注入 IPushMonitor 实例")
        }
    }

    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Api <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    fun initPush(application: Application, pushListener: m?) {
        impl.initPushConfig(application, pushListener)
    }
    /**
     * This call has no effect unless both ids are non-empty. Only the first such call schedules
     * any work.
     */
    fun start(did: String?, iid: String?) {
        impl.start(did, iid)
    }

    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> End <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
