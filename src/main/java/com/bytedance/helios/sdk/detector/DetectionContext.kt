package com.bytedance.helios.sdk.detector

import com.bytedance.helios.api.consumer.PrivacyEvent

/**
 * One hooked call as the detectors see it: the hooked class, receiver and arguments, the API id,
 * its cost, the thread it ran on, its result, the caller and the SDK that owns the API. extras
 * travels into the privacy event.
 */
class DetectionContext(
    val javaClass: Any?,
    val thiz: Any?,
    val args: Array<out Any?>?,
    val apiId: Int,
    val costTime: Long,
    val isOnMainThread: Boolean,
    val result: Any?,
    val caller: String,
    val threadName: String,
    val sdkName: String = ""
) {
    val extras: MutableMap<String, Any?> = mutableMapOf()

    /** The hooked class, else the receiver's class, else the caller. */
    val className: String
        get() = (javaClass as? Class<*>)?.name ?: thiz?.javaClass?.name ?: caller

    fun toPrivacyEvent(throwable: Throwable?): PrivacyEvent {
        val event = PrivacyEvent(apiId, throwable?.message ?: "")
        event.throwable = throwable
        event.extras["Caller"] = caller
        event.extras["ThreadName"] = threadName
        event.extras["IsMainThread"] = isOnMainThread
        event.extras["CostTime"] = costTime
        event.extras["SdkName"] = sdkName
        event.extras.putAll(extras)
        return event
    }
}
