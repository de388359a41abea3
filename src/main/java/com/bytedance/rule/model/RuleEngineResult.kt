package com.bytedance.rule.model

/**
 * Code 0 on success, with the results of the matched rules; 202 on an unexpected error, 203
 * before init.
 */
class RuleEngineResult(
    @JvmField val code: Int,
    @JvmField val msg: String? = null,
    @JvmField val throwable: Throwable? = null
) {
    @JvmField
    val domain = "rule_engine"
    @JvmField
    val results: MutableList<RuleResult> = mutableListOf()
    @JvmField
    val cost = Cost()
    @JvmField
    var params: Map<String, Any?>? = null

    class Cost {
        @JvmField
        var netCost = 0L
    }
}
