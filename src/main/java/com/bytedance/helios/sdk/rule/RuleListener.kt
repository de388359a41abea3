/*
 * Receives the rule toggles and rule changes that RuleEventDispatcher forwards.
 */
package com.bytedance.helios.sdk.rule

import com.bytedance.helios.api.config.RuleInfo

interface RuleListener {
    fun onRuleToggled(ruleName: String, enableExternalRule: Boolean)

    fun onRuleChanged(config: RuleInfo)
}
