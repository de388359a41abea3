/*
 * One rule's outcome: RuleUtils.buildResult fills code, msg, value and conf.
 */
package com.bytedance.rule.model

class RuleResult(@JvmField val code: Int, @JvmField val msg: String? = null) {
    @JvmField
    var rule: RuleModel? = null
    @JvmField
    var value: Any? = null
    @JvmField
    var conf: Any? = null
}
