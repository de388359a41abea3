/*
 * Matches a privacy event when SceneRuleManager finds at least one scene for the event's id, this
 * rule name and the event's type.
 */
package com.bytedance.helios.sdk.rule.condition

import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.rule.scene.SceneRuleManager
import com.bytedance.helios.sdk.utils.LogUtils

class RuleNameCondition(val ruleName: String): PrivacyCondition {
    override fun matches(privacyEvent: PrivacyEvent, apiInfo: ApiInfo): Boolean {
        val matched = SceneRuleManager.findScenes(privacyEvent.id, ruleName, privacyEvent.eventType).isNotEmpty()
        if (matched){
            // A match also changes the event: the rule name is added to its ruleNames and the
            // match is logged with the event's id and start time.
            privacyEvent.ruleNames.add(ruleName)
            LogUtils.log("Helios-Control-Api" , "SceneCondition ruleName=${ruleName} id=${privacyEvent.id} startedTime=${privacyEvent.startedTime}")
        }
        return matched
    }
}
