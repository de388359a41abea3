package com.bytedance.heycan.delegate

import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.util.preference.PreferenceStore

object LoginPreferences {
    /**
     * Computed on every write from the current user id, as each login may be another user's: for
     * example "config_123_boe", or "config_123_" without BOE.
     */
    private val configName
        get() = "config_" + AccountDelegate.getUserId() + "_" + (if (DevConfig.isOpenBoe) "boe" else "")
    private val application by lazy { AppInfo.application }

    fun setFirstLogin(value: Boolean) {
        PreferenceStore(application, configName).putBoolean("first_login", value, false)
    }
}
