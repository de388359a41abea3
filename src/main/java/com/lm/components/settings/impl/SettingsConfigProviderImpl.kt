/*
 * Supplies the settings SDK with a configuration taken from SettingsManager.config. getConfig
 * returns null until a context and a non-empty request URL are both present, then builds one b_2
 * config with a SettingsRequestServiceImpl keyed on "app_ctx_infos", a log adapter and storage for
 * the context, and reuses it on later calls. getLazyConfig passes on the update version code.
 * addUpdateListener wraps a SettingsCallback so that SDK updates reach it as SettingsValues.
 */
package com.lm.components.settings.impl

import android.text.TextUtils

import com.bytedance.news.common.settings.SettingsConfigProvider
import com.bytedance.news.common.settings.SettingsUpdateListener
import com.bytedance.news.common.settings.d_2
import com.bytedance.news.common.settings.api.f
import com.bytedance.news.common.settings.b_2
import com.bytedance.news.common.settings.c_2
import com.bytedance.news.common.settings.internal.h

import com.lm.components.settings.SettingsCallback
import com.lm.components.settings.SettingsManager
import com.lm.components.settings.SettingsValues

class SettingsConfigProviderImpl : SettingsConfigProvider {

    /**
     * Built on the first getConfig call that passes the context and URL check, then returned as
     * is; later config changes do not rebuild it.
     */
    private var settingsConfig: b_2? = null

    /**
     * Copied from config.isUserReflect on each getConfig call that passes the check below.
     */
    private var useReflect = true

    private var useOneSpForAppSettings = false

    override fun getLazyConfig(): c_2 {
        // Passes config.updateVersionCode into the c_2 builder.
        return c_2.a_2().a(SettingsManager.config.updateVersionCode).a()
    }

    override fun getConfig(): b_2? {
        val config = SettingsManager.config
        // getRequestUrl is also called in the check below, so a UrlProvider that computes its URL
        // runs twice per call.
        SettingsManager.logger?.logInfo(TAG, "getConfig() getRequestUrl = ${config.settingsCallback?.getRequestUrl()}")
        val context = config.context
        // Returns null when config.context is null or the URL is null or empty, for example before
        // SettingsManager.init replaces the default config.
        if (context != null && !TextUtils.isEmpty(config.settingsCallback?.getRequestUrl())) {
            val storage = h.a(context)
            useReflect = config.isUserReflect
            useOneSpForAppSettings = config.isUseOneSpForAppSettings
            if (settingsConfig == null) {
                settingsConfig = b_2.a_2().a(context)
                    .b(4000).a(4000L)
                    .b(useReflect)
                    .a(SettingsRequestServiceImpl(config.settingsCallback, "app_ctx_infos"))
                    .a(SettingsLogAdapter())
                    .a(storage)
                    .a()
            }
            return settingsConfig
        }
        return null
    }

    /**
     * Registers the listener with the settings SDK; each update reaches it as SettingsValues,
     * the stored copy first when useLocalCache is set.
     */
    fun addUpdateListener(useLocalCache: Boolean, listener: SettingsCallback) {
        // data.a and data.b become the app and user settings of SettingsValues; token and
        // fromServer are passed on as received.
        d_2.a(SettingsUpdateListener { data, token, fromServer ->
            listener.onSettingsUpdate(SettingsValues(data.a, data.b, token, fromServer))
        }, useLocalCache)
    }

    /**
     * Routes the SDK's logging to SettingsManager.logger: a() reports whether logging is enabled,
     * false when no logger is set; a(tag, msg) goes to logInfo and b(tag, msg) goes to logError.
     */
    class SettingsLogAdapter : f {
        override fun a(): Boolean {
            return SettingsManager.logger?.isEnabled() ?: false
        }

        override fun a(tag: String, msg: String) {
            SettingsManager.logger?.logInfo(tag, msg)
        }

        override fun b(tag: String, msg: String) {
            SettingsManager.logger?.logError(tag, msg)
        }
    }

    companion object {
        private const val TAG = "yxcore-yxsettings-SConfigProviderImpl"
    }
}
