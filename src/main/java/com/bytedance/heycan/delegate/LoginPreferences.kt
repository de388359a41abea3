package com.bytedance.heycan.delegate

import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.util.preference.preferenceDelegate

object LoginPreferences {
    /**
     * Computed once, on first use, from the current user id: for example "config_123_boe", or
     * "config_123_" without BOE.
     */
    private val configName by lazy {
        "config_" + AccountDelegate.getUserId() + "_" + (if (DevConfig.isOpenBoe) "boe" else "")
    }
    private val application by lazy { AppInfo.application }

    private var firstLoginPref by preferenceDelegate(application, configName, "first_login", true)

    fun setFirstLogin(value: Boolean) {
        this.firstLoginPref = value
    }
}
