/*
 * Holds the base crash settings, each with a default value, and turns most of them into a
 * parameter map.
 */
package com.lm.components.crash

/**
 * 基础配置
 */
data class NpthConfig(

    val aid: Int = 0,


    val updateVersionCode: String = "",

    val versionCode: String = "",

    val appVersion: String = "",

    val channel: String = "",

    val releaseBuild: String = "",

    val debug: Boolean = false,

    val openNpthCrashCreator: Boolean = false,
) {

    /**
     * Keys are snake_case. debug and openNpthCrashCreator are left out, so only these six values
     * reach the map built by CrashCommonParams.getCommonParams.
     */
    fun toMap(): MutableMap<String, Any?> {
        return mutableMapOf(
            "aid" to aid,
            "update_version_code" to updateVersionCode,
            "version_code" to versionCode,
            "app_version" to appVersion,
            "channel" to channel,
            "release_build" to releaseBuild
        )
    }
}
