package com.bytedance.helios.api.consumer

/**
 * One sensitive API call: the API id, the kind of event, when it started, the rules it matched,
 * and where it came from (source, e.g. "jsb") with the JS bridge calls that led to it (jsbEvents).
 */
class PrivacyEvent(
    var id: Int = 0,
    var eventType: String = "",
    var startedTime: Long = System.currentTimeMillis()
) : Event {
    var source: String? = null
    var jsbEvents: List<JsbEvent>? = null
    val ruleNames: MutableSet<String> = mutableSetOf()

    /** 0 for a sensitive call; a detector sets its own kind (6: the app started by itself). */
    var type: Int = 0
    var permissionType: String? = null
    var isBackSensitive: Boolean = false
    var throwable: Throwable? = null
    val extras: MutableMap<String, Any?> = mutableMapOf()

    fun setSummary(summary: String) {
        extras["Summary"] = summary
    }

    fun setTag(tag: String) {
        extras["Tag"] = tag
    }
}
