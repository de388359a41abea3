// Stands in for the Helios privacy SDK's scene rules (a plain stand-in): it keeps the rules it is
// given and which are switched on, and finds the switched-on rules of a name.
package com.bytedance.helios.sdk.rule.scene

import com.bytedance.helios.api.config.RuleInfo
import com.bytedance.helios.sdk.rule.RuleListener
import java.util.concurrent.ConcurrentHashMap

object SceneRuleManager : RuleListener {
    private val rules = ConcurrentHashMap<String, RuleInfo>()
    private val enabled = ConcurrentHashMap<String, Boolean>()

    override fun onRuleToggled(ruleName: String, enableExternalRule: Boolean) {
        enabled[ruleName] = enableExternalRule
    }

    override fun onRuleChanged(config: RuleInfo) {
        rules[config.name] = config
    }

    /** The rule of that name while it is on, if it covers the API id; the event type is not kept. */
    fun findScenes(id: Int, ruleName: String, eventType: String): List<RuleInfo> {
        val rule = rules[ruleName] ?: return emptyList()
        return if (enabled[ruleName] == true && (rule.apiIds.isEmpty() || id in rule.apiIds)) listOf(rule) else emptyList()
    }
}
