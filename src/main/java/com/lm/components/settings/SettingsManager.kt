/*
 * Holds the process-wide settings setup and starts settings updates. init must run first: it
 * stores the logger, network client, reporter and config, opens the Keva store, hands the shared
 * SettingsConfigProviderImpl to d_2.a, marks itself initialized and registers a lifecycle observer
 * that calls updateSettings(false). The other classes read logger, network, keva and config from
 * here. updateSettings calls d_2.a directly, and fetchSettings registers listeners through the
 * shared provider.
 */
package com.lm.components.settings

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner

import com.bytedance.keva.Keva
import com.bytedance.keva.KevaBuilder
import com.bytedance.news.common.settings.d_2

import com.lm.components.settings.callback.Logger2
import com.lm.components.settings.callback.NetworkClient
import com.lm.components.settings.callback.Reporter
import com.lm.components.settings.impl.SettingsConfigProviderImpl
import com.lm.components.settings.impl.SettingsLoopLifecycleObserver

import java.util.concurrent.atomic.AtomicBoolean

object SettingsManager {

    var logger: Logger2? = null
        private set

    var network: NetworkClient? = null
        private set

    /**
     * Private, and only init sets it and reports through it.
     */
    private var report: Reporter? = null

    /**
     * Stays null when init gets a config without a context; the request service then neither reads
     * nor stores ctx_infos.
     */
    var keva: Keva? = null
        private set

    /**
     * Starts as a default SettingsConfig with a null context, so the provider's getConfig returns
     * null until init replaces it.
     */
    var config = SettingsConfig()
        private set

    /**
     * One provider, created on first use, serves both the SDK setup in init and the listeners
     * added by fetchSettings.
     */
    private val settingsImpl: SettingsConfigProviderImpl by lazy {
        SettingsConfigProviderImpl()
    }

    private val initialized = AtomicBoolean(false)

    fun init(
        log: Logger2,
        network: NetworkClient,
        settingsConfig: SettingsConfig,
        settingsReport: Reporter,
        updateSync: Boolean,
        useSubThreadToUpdateSettings: Boolean
    ) {
        // A second init call returns here, so the first call's collaborators and config stay in
        // place.
        if (initialized.get()) {
            return
        }
        config = settingsConfig
        report = settingsReport
        logger = log
        this.network = network
        initKeva(settingsConfig.context)
        d_2.a(settingsImpl, useSubThreadToUpdateSettings)
        // Set before the sync update, otherwise updateSettings would hit its own guard and skip
        // it.
        initialized.set(true)
        if (updateSync) {
            updateSettings(true)
        }
        // The app going to the foreground or background asks for an update; the observer is added
        // on the main thread, as the lifecycle wants.
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(SettingsLoopLifecycleObserver { updateSettings(false) })
        }
        report?.report("wsp_core_init_step", mapOf("step" to "sdk_settings_init"))
        logger?.logInfo("yxcore-yxsettings-", "init() getRequestUrl = ${settingsConfig.settingsCallback?.getRequestUrl()}")
    }

    /**
     * A null context leaves keva null; otherwise the repo is opened with the application context
     * of whatever context was passed.
     */
    private fun initKeva(context: Context?) {
        if (context != null) {
            KevaBuilder.getInstance().setContext(context.applicationContext)
            keva = Keva.getRepo("keva_private_settings", 1)
        }
    }

    /**
     * A null listener is ignored; otherwise it is registered through the shared provider.
     */
    fun fetchSettings(listener: SettingsCallback?, useLocalCache: Boolean = false) {
        listener?.let {
            settingsImpl.addUpdateListener(useLocalCache, it)
        }
    }

    fun updateSettings(force: Boolean) {
        // Calls before init has finished are dropped without logging.
        if (!initialized.get()) {
            return
        }
        logger?.logInfo("yxcore-yxsettings-", "getRequestUrl() updateSettings()：$force")
        // force is passed straight on: init passes true for its sync update and the lifecycle
        // observer passes false.
        d_2.a(force)
    }
}
