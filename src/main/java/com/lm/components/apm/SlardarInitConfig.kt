package com.lm.components.apm

/**
 * An aid of 0 makes SlardarManager.init stop early. An empty reportUrl skips the URL setters in
 * start.
 */
data class SlardarInitConfig(
    var aid: Int = 0,
    var appVersion: String = "",
    var channel: String = "",
    var updateVersionCode: String = "",
    var manifestVersionCode: String = "",
    var versionCode: String = "",
    var versionName: String = "",
    var reportUrl: List<String> = mutableListOf(),
    val enableFullFps: Boolean = false,
    val enableDebug: Boolean = false,
)
