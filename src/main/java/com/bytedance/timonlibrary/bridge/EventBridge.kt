/*
 * Lets the rule engine's NetConfig event hook report through EventTracker, passing the name and
 * params unchanged.
 */
package com.bytedance.timonlibrary.bridge

import com.bytedance.rule.service.NetConfig
import com.bytedance.timonlibrary.core.EventTracker
import org.json.JSONObject

object EventBridge : NetConfig {

    override fun trackEvent(eventName: String, eventParam: JSONObject?) {
        EventTracker.trackEvent(eventName, eventParam)
    }
}
