/*
 * Declares abstract bridge handlers that @BridgeMethod binds to page actions: closing, visibility
 * changes, setting the title and toggling swipe. Five are marked access "public"; setTitle sets no
 * access. The visibility handlers receive the calling BridgeHost through @BridgeContext.
 */
package com.bytedance.sdk.bridge.js

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.BridgeHost
import org.json.JSONObject

/**
 * 用于等价转换Bridge协议的Api方法集，主要用来兼容之前的Bridge协议
 */
@Deprecated("")
abstract class JsBridgeApi {

    @BridgeMethod(value = "close", access = "public")
    abstract fun close()

    @BridgeMethod(value = "onPageVisible", access = "public")
    abstract fun onPageVisible(@BridgeContext host: BridgeHost)

    @BridgeMethod(value = "onPageInvisible", access = "public")
    abstract fun onPageInvisible(@BridgeContext host: BridgeHost)

    /**
     * Besides the "title" string, setTitle receives a JSONObject bound to the "__all_params__"
     * name.
     */
    @BridgeMethod(value = "setTitle")
    abstract fun setTitle(@BridgeParam(value = "title") title: String, @BridgeParam(value = "__all_params__") allParams: JSONObject)

    @BridgeMethod(value = "setSwipeEnabled", access = "public")
    abstract fun setSwipeEnabled()

    @BridgeMethod(value = "setSwipeDisabled", access = "public")
    abstract fun setSwipeDisabled()
}
