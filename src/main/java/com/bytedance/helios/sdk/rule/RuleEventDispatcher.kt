/*
 * Forwards rule toggles and rule changes to a fixed listener list holding only SceneRuleManager.
 * It calls each listener synchronously, in list order, on the caller's thread.
 */
package com.bytedance.helios.sdk.rule

import com.bytedance.helios.api.config.RuleInfo
import com.bytedance.helios.sdk.rule.scene.SceneRuleManager

object RuleEventDispatcher {
    private val listeners: List<RuleListener> = listOf(
        SceneRuleManager,
    )

    @JvmStatic
    fun dispatchRuleToggle(ruleName: String, enableExternalRule: Boolean) {
        listeners.forEach {
            it.onRuleToggled(ruleName, enableExternalRule)
        }
    }

    @JvmStatic
    fun dispatchRuleChange(ruleInfo: RuleInfo) {
        listeners.forEach {
            it.onRuleChanged(ruleInfo)
        }
    }
}
