/*
 * Loads remote app settings once a device id exists, keeps the latest values in memory and mirrors
 * them to the "settings" shared preferences. init stores the application, then either fetches at
 * once or registers DeviceIdObserver, which fetches on the first non-null id. SettingsListener
 * stores each update, writes it to preferences and hands non-null values to TimonInitializer. init
 * must run before any update arrives, since the listener reads the lateinit application.
 */
package com.bytedance.heycan.init.sdk.core

import android.app.Application
import android.content.Context
import androidx.lifecycle.Observer
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.init.timon.TimonInitializer
import com.bytedance.news.common.settings.NewsSettings
import com.lm.components.log.Logger2
import com.lm.components.settings.SettingsCallback
import com.lm.components.settings.SettingsService
import com.lm.components.settings.SettingsValues
import org.json.JSONObject

object SettingsManager {
    private var initialized = false
    /**
     * Filled by SettingsListener, or lazily by getSettings from the stored preferences.
     */
    private var settings: SettingsValues? = null
    private lateinit var application: Application

    /**
     * Without a device id, the fetch waits for deviceIdLiveData. In both cases initialized is set
     * before settings arrive.
     */
    fun init(application: Application) {
        this.application = application
        val deviceId = AppInfo.deviceIdLiveData.value
        if (deviceId.isNullOrEmpty()) {
            AppInfo.deviceIdLiveData.observeForever(DeviceIdObserver())
        } else {
            initSettings()
        }
        initialized = true
    }

    fun getSettings(context: Context, key: String): JSONObject? {
        // 内存中没有时从本地缓存恢复，失败则忽略
        if (settings == null) {
            // An empty or malformed stored "app" makes the JSONObject constructor throw.
            // runCatching swallows the error, settings stays null and the call returns null.
            kotlin.runCatching {
                val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                val app = preferences.getString("app", "") ?: ""
                val user = preferences.getString("user", "") ?: ""
                val token = preferences.getString("token", "")
                settings = SettingsValues(JSONObject(app), JSONObject(user), token, false)
            }
        }
        // Null when the key is missing or its value is not a JSON object.
        return settings?.appSettings?.optJSONObject(key)
    }

    fun initSettings() {
        if (!AppInfo.deviceIdLiveData.value.isNullOrEmpty()) {
            NewsSettings.setFlag(true)
        }
        Logger2.info("SettingsInit", "initSettings")
        SettingsService.fetchSettings(SettingsListener())
    }

    class DeviceIdObserver : Observer<String?> {
        override fun onChanged(deviceId: String?) {
            // Null emissions are skipped. Any non-null device id, even an empty one, removes the
            // observer, so the fetch runs once.
            if (deviceId != null) {
                AppInfo.deviceIdLiveData.removeObserver(this)
                initSettings()
            }
        }
    }


    class SettingsListener : SettingsCallback {
        override fun onSettingsUpdate(values: SettingsValues?) {
            Logger2.info("SettingsInit", "onSettingsUpdate, $values")
            settings = values
            // Uses the same keys getSettings reads. A null update stores the text "null" for app
            // and user, so a later restore fails and getSettings returns null.
            application.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit()
                .putString("app", values?.appSettings.toString())
                .putString("user", values?.userSettings.toString())
                .putString("token", values?.token ?: "")
                .apply()
            values?.let {
                TimonInitializer.flushSettings(it)
            }
        }
    }
}
