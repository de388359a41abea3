/*
 * Decides which upload strategies receive a privacy event and prepares the event for them. consume
 * keeps the strategies whose isSatisfyUpload accepts the event. It attaches a full stack trace
 * only when one of them is deferred, and adds rule-engine parameters only when one has config
 * enabled. It then calls upload on each kept strategy with the same event object.
 */
package com.bytedance.timonlibrary.monitor.api.call

import com.bytedance.timonlibrary.core.TimonLogger
import com.bytedance.timonlibrary.monitor.api.call.annotation.SafeCheck
import com.bytedance.timonlibrary.monitor.api.call.stacktrace.StackTraceUtils
import com.bytedance.timonlibrary.monitor.api.call.upload.AppLogCallUploader
import com.bytedance.timonlibrary.monitor.api.call.upload.NpthCallUploader
import com.bytedance.timonlibrary.monitor.api.call.upload.UploadStrategy

class ApiCallMonitorImpl : ApiCallMonitor() {
    /**
     * 策略
     */
    @JvmField
    val rules = listOf<UploadStrategy>(
        NpthCallUploader(),
        AppLogCallUploader()
    )

    /**
     * 验证值是否有效
     */
    private fun isValidValue(value: String?) =
        value != null && value.isNotEmpty() && !INVALID_VALUES.contains(value)

    /**
     * 构建规则参数
     * Boolean类的值处理
     * 过滤空参数
     */
    private fun buildRuleParams(): Map<String, String> {
        val allParams = mutableMapOf<String, String>()
        // 遍历规则引擎提供的全部参数
        com.bytedance.rule.context.GetterRegistry.getAll().entries.forEach {
            val rawParam = it.value.get()
            if (rawParam != null) {
                // Booleans become "1" or "0", and other values become their toString. For example,
                // key "x" with true is stored as rule_engine_param_x = "1", while a value of -1 or
                // an empty list ("[]") is left out.
                val formattedParam = when (rawParam) {
                    is Boolean -> if (rawParam) "1" else "0"
                    else -> it.value.get()?.toString()
                }
                if (formattedParam != null && isValidValue(formattedParam)) {
                    allParams["rule_engine_param_${it.key}"] = formattedParam
                }
            }
        }
        return allParams
    }

    /**
     * 从给定的Throwable中获取堆栈跟踪
     */
    private fun stackTraceOf(throwable: Throwable?): String {
        return StackTraceUtils.formatStackTrace(
            throwable ?: Throwable(),
            "ApiCalledMonitorException"
        )
    }

    /**
     * 按策略筛选并上传事件
     */
    @SafeCheck
    override fun consume(event: PrivacyEvent) {
        val activeRules = rules.filter {
            it.isSatisfyUpload(event)
        }
        if (activeRules.isEmpty()) {
            TimonLogger.warn("ApiMonitorCall", "isSatisfyUpload false, no report")
            return
        }
        if (activeRules.firstOrNull { it.isDeferred() } != null) {
            // A throwable created here records the stack at this point of consume when the caller
            // supplied none.
            event.throwable = event.throwable ?: Throwable()
            try {
                event.stackTrace = stackTraceOf(event.throwable)
            } catch (e: IllegalAccessException) {
                //异常情况 直接返回
                TimonLogger.warnWithThrowable("ApiMonitorCall", "consume: 出现重复堆栈，跳过", e)
                return
            }
        } else {
            // Without a deferred strategy, the trace is only this fixed marker string, not a real
            // stack.
            event.stackTrace = "ApiCalledMonitorException"
        }
        if (activeRules.firstOrNull { it.isConfigEnabled() } != null) {
            try {
                val params = buildRuleParams()
                if (params.isNotEmpty()) {
                    event.setEnvParams(params)
                }
            } catch (e: Exception) {
                TimonLogger.warnWithThrowable("ApiMonitorCall", "consume: Ruler has no prepare", e)
                return
            }
        }
        activeRules.forEach {
            it.upload(event)
        }
    }

    companion object {
        private val INVALID_VALUES = listOf("[]", "{}", "-1", "null")
    }
}
