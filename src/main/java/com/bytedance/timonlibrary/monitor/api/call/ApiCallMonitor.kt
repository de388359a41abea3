/*
 * Turns raw API call maps into PrivacyEvent objects and passes them to a subclass's consume.
 * reportApiEvent calls buildEvent, which reads the map's keys, fills in defaults and picks an
 * extra parameter by apiId. An exception while building is logged and drops the event, and a null
 * result drops it quietly. One shared ApiCallMonitorImpl is created lazily and reached through
 * getInstance or instance.
 */
package com.bytedance.timonlibrary.monitor.api.call

import android.text.TextUtils
import com.bytedance.timonlibrary.core.TimonLogger

abstract class ApiCallMonitor {

    companion object {
        @JvmField
        val instanceLazy: Lazy<ApiCallMonitor> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiCallMonitorImpl()
        }

        @JvmStatic
        fun getInstance(): ApiCallMonitor = instance()

        fun instance(): ApiCallMonitor = instanceLazy.value
    }

    /**
     * 处理自定义API调用事件
     */
    fun reportApiEvent(event: Map<String, Any>) {
        TimonLogger.debug("ApiMonitorCall", "reportApiEvent: $event")
        val privacyEvent = runCatching {
            buildEvent("Privacy-API-Call", event)
        }.getOrElse { e ->
            TimonLogger.errorWithThrowable("ApiMonitorCall", "reportApiEvent parse failed: ", e)
            return
        }
        if (privacyEvent != null) {
            consume(privacyEvent)
        }
    }

    fun isGetPropEvent(event: PrivacyEvent): Boolean {
        return (event.apiId == 102900) &&
                event.extraParameter is String &&
                (event.extraParameter as String).startsWith("getprop ")
    }

    /**
     * 准备构建事件
     * 统一处理验空
     */
    private fun buildEvent(eventType: String, eventData: Map<String, Any?>): PrivacyEvent? {
        // A missing or non-Int apiId, for example a Long 5L, makes as? give null, so the whole
        // event is skipped.
        return (eventData["apiId"] as? Int)?.let { apiId ->
            val threadName = eventData["threadName"]?.toString().takeUnless {
                TextUtils.isEmpty(it)
            } ?: Thread.currentThread().name
            val className = eventData["className"]?.toString() ?: "Null"
            val memberName = eventData["memberName"]?.toString() ?: "Null"
            val privacyType = eventData["resourceId"]?.toString() ?: "unKnown"

            val privacyEvent = PrivacyEvent(
                eventType = eventType,
                apiId = apiId,
                clazzName = className,
                method = memberName,
                privacyType = privacyType,
                threadName = threadName,
                invokeTime = eventData["invokeTime"] as? Long ?: System.currentTimeMillis()
            )

            // These casts throw ClassCastException when, for example, isIntercept holds the string
            // "true". The runCatching in reportApiEvent catches that, and the event is dropped.
            eventData["isIntercept"]?.let {
                privacyEvent.isDowngrade = it as Boolean
            }

            eventData["isReflection"]?.let {
                privacyEvent.isReflection = it as Boolean
            }
            eventData["throwable"]?.let {
                privacyEvent.throwable = it as Throwable
            }
            // 针对不同API类型处理额外参数
            when (apiId) {
                102003,
                102004 -> {
                    eventData["settingsKey"]?.let {
                        privacyEvent.extraParameter = it.toString()
                    }
                }

                //获取系统属性
                102900 -> {
                    eventData["cmd"]?.let {
                        privacyEvent.extraParameter = it.toString()
                    }
                }

                //ContentProvider接口
                240004,
                240015 -> {
                    eventData["cpAuthority"]?.let {
                        privacyEvent.extraParameter = it.toString()
                    }
                }
            }
            /**
             * 尝试过滤getProp的敏感事件
             */
            if (isGetPropEvent(privacyEvent)) {
                // This return leaves buildEvent itself with null. For example, apiId 102900 with
                // cmd "getprop x" is filtered out, but cmd "ls" is kept.
                return null // 如果是，则直接跳过
            }
            return privacyEvent
        }
    }

    /**
     * 消费事件
     */
    protected abstract fun consume(event: PrivacyEvent)
}
