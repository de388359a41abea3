package com.bytedance.helios.api.consumer

/**
 * One sensitive API call: the API id, the kind of event, when it started, the rules it matched,
 * and where it came from (D, e.g. "jsb") with the JS bridge calls that led to it (E).
 */
class PrivacyEvent(
    var id: Int = 0,
    var eventType: String = "",
    var startedTime: Long = System.currentTimeMillis()
) : Event {
    var D: String? = null
    var E: List<JsbEvent>? = null
    val ruleNames: MutableSet<String> = mutableSetOf()
}
