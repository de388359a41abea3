/*
 * Setup values stored by SettingsManager.init and read by the provider and request service;
 * getConfig needs a non-null context.
 */
package com.lm.components.settings

import android.content.Context

import com.lm.components.settings.callback.UrlProvider

data class SettingsConfig(
    var context: Context? = null,
    val settingsCallback: UrlProvider? = null,
    var isUserReflect: Boolean = true,
    var isUseOneSpForAppSettings: Boolean = true,
    var updateVersionCode: String = ""
)
