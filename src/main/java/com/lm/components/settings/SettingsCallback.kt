package com.lm.components.settings

/**
 * Receives each settings update; fetchSettings hands the values in, from the server or, when
 * asked, from the local copy first.
 */
interface SettingsCallback {
    fun onSettingsUpdate(values: SettingsValues?)
}
