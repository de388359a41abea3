package com.bytedance.helios.sdk.utils

import android.content.Context
import com.bytedance.helios.sdk.HeliosEnvImpl

/**
 * The SDK's own preferences ("helios_preferences"); before the SDK knows its application, a put is
 * dropped and a get gives the default.
 */
object PreferenceUtils {
    private fun preferences() =
        HeliosEnvImpl.getApplication()?.getSharedPreferences("helios_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun putInt(key: String, value: Int) {
        preferences()?.edit()?.putInt(key, value)?.apply()
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = preferences()?.getInt(key, defaultValue) ?: defaultValue
}
