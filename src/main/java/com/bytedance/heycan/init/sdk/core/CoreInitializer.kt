/*
 * Boots the app's SDK components in two phases. preInitModule stores the Application and passes a
 * PreCoreConfig, holding app identity and push settings, to CoreManager.preInit. initCoreModule
 * builds a CoreConfig that reuses that stored pre-config and passes it to CoreManager.init
 * together with one InitCallback per module. The two calls must run in that order, because
 * buildCoreConfig reads the lateinit mPreCoreConfig and would otherwise throw
 * UninitializedPropertyAccessException. The hooks add request params in fillParams and start later
 * work in onComplete, sharing the device id through AppInfo's live data.
 */
package com.bytedance.heycan.init.sdk.core

import android.app.Application
import android.os.Build
import com.bytedance.heycan.BuildConfig
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.init.sdk.monitor.MonitorInitializer
import com.bytedance.heycan.init.sdk.passport.PassportInitializer
import com.bytedance.heycan.init.sdk.upgrade.UpgradeInit
import com.bytedance.heycan.lynx.bridge.LynxInitializer
import com.bytedance.heycan.util.device.DeviceUtils
import com.lm.components.core.CoreConfig
import com.lm.components.core.CoreInitHooks as CoreHooksConfig
import com.lm.components.core.CoreManager
import com.lm.components.core.PreCoreConfig
import com.lm.components.core.config.CoreReportConfig
import com.lm.components.init.InitCallback
import com.lm.components.core.network.CoreNetWorkConfig
import com.lm.components.core.npth.CoreNpthConfig
import com.lm.components.core.push.CorePushConfig
import com.lm.components.core.report.CoreALogConfig
import com.lm.components.core.settings.CoreSettingsConfig
import com.lm.components.core.slardar.CoreSlardarConfig
import com.lm.components.crash.NpthManager
import com.lm.components.log.Logger2
import com.lm.components.network.NetworkCallback
import com.lm.components.network.NetworkManager
import com.lm.components.network.settings.UrlConfig
import com.lm.components.report.AppInfoUpdateListener
import com.lm.components.report.ReportManager
import com.lm.components.settings.SettingsManager
import com.lm.components.settings.callback.UrlProvider
import com.lm.components.utils.ComponentUtils
import java.net.URLEncoder

object CoreInitializer {

    /**
     * Log tag for Logger2 messages in this object and its nested hook classes.
     */
    private const val TAG = "yxcore-core-i"

    /**
     * Assigned by both entry points; the nested hook classes read it, so a hook that fires before
     * either call throws UninitializedPropertyAccessException.
     */
    private lateinit var application: Application

    /**
     * Written only by preInitModule and read by buildCoreConfig, so preInitModule must run first.
     */
    private lateinit var mPreCoreConfig: PreCoreConfig

    private lateinit var mCoreConfig: CoreConfig

    /**
     * The application field is assigned before buildPreCoreConfig runs, because that builder reads
     * it both for PreCoreConfig and for PushCallbackImpl; the logged cost covers config building
     * and CoreManager.preInit.
     */
    fun preInitModule(application: Application) {
        this.application = application
        ComponentUtils.init(application)
        val start = System.currentTimeMillis()
        mPreCoreConfig = buildPreCoreConfig()
        CoreManager.preInit(mPreCoreConfig, null)
        Logger2.debug(TAG, "CoreInit-preInitModule preInit cost: ${System.currentTimeMillis() - start} ms")
    }

    /**
     * Reassigns application, but the config it builds still depends on mPreCoreConfig from an
     * earlier preInitModule call.
     */
    fun initCoreModule(application: Application) {
        this.application = application
        val start = System.currentTimeMillis()
        mCoreConfig = buildCoreConfig()
        val coreHooks = buildCoreHooks()
        CoreManager.init(mCoreConfig, coreHooks)
        Logger2.debug(TAG, "CoreInit-CoreModule initModule cost: ${System.currentTimeMillis() - start} ms")
    }

    /**
     * The push config is built from positional arguments, so their order must match
     * CorePushConfig's constructor; push events go to PushCallbackImpl. Version codes are
     * converted to strings, and updateVersionCode takes the minimum version code.
     */
    private fun buildPreCoreConfig(): PreCoreConfig {
        val pushConfig = CorePushConfig(
            false,
            "",
            "",
            NotifyActivity::class.java,
            "",
            "",
            "https://push-api.example",
            0L,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            PushCallbackImpl(application)
        )

        return PreCoreConfig(
            application = application,
            appId = AppInfo.getBuildCode(),
            appName = AppInfo.getUserType(),
            channelName = AppInfo.appChannel,
            isOversea = false,
            updateVersionCode = AppInfo.getMinVersionCode().toString(),
            versionCode = AppInfo.getVersionCode().toString(),
            versionName = AppInfo.getVersionName(),
            corePushConfig = pushConfig
        )
    }

    /**
     * Combines the device language, the stored pre-config, the fixed query filter JSON and
     * per-module configs into one CoreConfig.
     */
    private fun buildCoreConfig(): CoreConfig {
        val language = DeviceUtils.getLanguage(application)
        val preConfig = mPreCoreConfig
        val queryFilterJson: String = getQueryFilterJson()
        val settingsConfig = CoreSettingsConfig(
            settingsCallback = DeviceIdProvider()
        )
        // 20 * 1024 * 1024 = 20,971,520 bytes (20 MiB) for the log folder and for each file.
        val alogConfig = CoreALogConfig(debugLog = AppInfo.isDebugMode(),
            maxDirSize = 20 * 1024 * 1024,
            perSize = 20 * 1024 * 1024)
        // Full FPS is on and the report list is empty, while the debug flag follows
        // AppInfo.isDebugMode().
        val coreSlardarConfig = CoreSlardarConfig(
            enableFullFps = true,
            reportList = listOf(),
            enableDebug = AppInfo.isDebugMode()
        )
        val coreNpthConfig = CoreNpthConfig(openNpthCrashCreator = false)
        val reportConfig = CoreReportConfig()
        // Host names received by the cookie callback are discarded, and the config server comes
        // from the build config rather than from a literal.
        val networkConfig = CoreNetWorkConfig(
            EmptyCookieHostCallback(),
            UrlConfig(
                hostSuffix = ".sdk-service.example",
                apiIHostSuffix = "",
                apiIHostPrefix = "ib",
                httpDnsUrl = "dns-service.example",
                netLogUrl = "crash-service.example",
                boeUrl = "placeholder",
                configServer = BuildConfig.CONFIG_SERVER
            )
        )

        return CoreConfig(
            preCoreConfig = preConfig,
            language = language,
            commonParamsJson = queryFilterJson,
            coreSettingsConfig = settingsConfig,
            coreALogConfig = alogConfig,
            coreSlardarConfig = coreSlardarConfig,
            coreNpthConfig = coreNpthConfig,
            coreReportConfig = reportConfig,
            coreNetWorkConfig = networkConfig
        )
    }

    /**
     * Pairs each module with a hook: aLog gets DebugReportHooks, Slardar gets ChannelParamHooks,
     * Npth gets NoOpHooks and settings gets NetworkDeviceHooks. The library CoreInitHooks is
     * imported as CoreHooksConfig so it does not clash with the private nested CoreInitHooks
     * class.
     */
    private fun buildCoreHooks(): CoreHooksConfig {
        return CoreHooksConfig(
            coreInitHooks = CoreInitHooks(),
            aLogInitTaskHook = DebugReportHooks(),
            slardarInitTaskHook = ChannelParamHooks(),
            npthInitTaskHook = NoOpHooks(),
            reportInitTaskHook = ReportHooks(),
            settingsInitTaskHook = NetworkDeviceHooks(),
            networkInitTaskHook = NetworkModuleHooks()
        )
    }

    /**
     * Sets the login-state live data to false before core init and to true after it, then starts
     * monitoring once core init completes.
     */
    private class CoreInitHooks : InitCallback {
        override fun fillParams(params: MutableMap<String, String>) {
            Logger2.debug(TAG, "CoreInit-CoreModule coreInitHooks before")
            AppInfo.loginStateLiveData.value = false
        }

        override fun onComplete() {
            Logger2.debug(TAG, "CoreInit-CoreModule coreInitHooks after")
            AppInfo.loginStateLiveData.value = true
            MonitorInitializer.initMonitor(application)
        }
    }

    /**
     * After aLog init, hands NpthManager the log directory, using an empty string when it is null,
     * and a hook that flushes AppLogger.
     */
    class DebugReportHooks : InitCallback {

        override fun fillParams(params: MutableMap<String, String>) {}

        override fun onComplete() {
            NpthManager.configure(AppLogger.getLogDirectory().orEmpty(), hooks = { AppLogger.flush() })
        }
    }

    /**
     * Configures the network data store before the network module initializes, then starts
     * Passport only once that init completes.
     */
    private class NetworkModuleHooks : InitCallback {
        override fun fillParams(params: MutableMap<String, String>) {
            NetworkManager.get().apply {
                val store = dataStore
                // The BOE state is set from debug mode first, then the DevConfig.isOpenBoe flag is
                // applied on top of it.
                store.setBoeEnabled(AppInfo.isDebugMode())
                    store.applyBoeFlag(application, DevConfig.isOpenBoe)
                store.addInterceptor(HeaderInterceptor())
                store.updateIgnoreList("https://experiment-service.example", true)

                // The bypass list comes from getGeckoHostList, including the wildcard "10.*".
                store.addBypassHosts(getGeckoHostList())
            }
        }

        override fun onComplete() {
            PassportInitializer.init(application)
        }
    }

    /**
     * Gecko CDN 不可被拦截的 host list
     */
    fun getGeckoHostList(): List<String> {
        // Rebuilt on every call, so a changed DevConfig.geckoHost is picked up on the next call.
        return listOf(
            DevConfig.geckoHost,
            "resource-service.example",
            "10.*"
        )
    }


    /**
     * Used as the settings module's hook: it registers the settings URL in the ignore list before
     * settings init, then starts this package's own SettingsManager. That class is fully qualified
     * because the imported com.lm.components.settings.SettingsManager has the same simple name.
     */
    private class NetworkDeviceHooks : InitCallback {
        override fun fillParams(params: MutableMap<String, String>) {
            NetworkManager.get().apply {
                // Tries the live-data device id first, then ReportManager's, then an empty string,
                // in which case the URL carries "device_id=".
                val deviceId = AppInfo.deviceIdLiveData.value
                    ?: ReportManager.getDeviceInfoSecondary().getDeviceId()
                    ?: ""

                dataStore.updateIgnoreList(buildSettingsUrl(deviceId), false)
            }
        }

        override fun onComplete() {
            com.bytedance.heycan.init.sdk.core.SettingsManager.init(application)
        }
    }

    /**
     * Attached to the Npth module, which needs no extra params or follow-up.
     */
    private class NoOpHooks : InitCallback {
        override fun fillParams(params: MutableMap<String, String>) {}
        override fun onComplete() {}
    }

    /**
     * Adds appName, taken from the user type, and user_id, the account id as a string, to the
     * report module's params.
     */
    private class ReportHooks : InitCallback {
        override fun fillParams(params: MutableMap<String, String>) {
            params["appName"] = AppInfo.getUserType()
            params["user_id"] = AccountDelegate.getUserId().toString()
        }

        /**
         * Reporting is enabled and given its common param only when DevConfig.isOpenET is set.
         */
        override fun onComplete() {
            if (DevConfig.isOpenET) {
                ReportManager.setEnabled(true, application)
                ReportManager.setCommonParam("https://event-service.example")
            }

            // Posts both ids to live data on every call. Only when both are non-empty does it run,
            // in order, the settings refresh, passport device info, the analytics flush, Lynx init
            // and upgrade init. Nothing stops that chain from running again on a later call.
            val onDeviceInfo: () -> Unit = {
                val deviceId = ReportManager.getDeviceInfoSecondary().getDeviceId() ?: ""
                val installId = ReportManager.getDeviceInfoSecondary().getInstallId() ?: ""
                AppInfo.deviceIdLiveData.postValue(deviceId)
                AppInfo.installIdLiveData.postValue(installId)
                if (deviceId.isNotEmpty() && installId.isNotEmpty()) {
                    SettingsManager.updateSettings(true)
                    PassportInitializer.setDeviceInfo(deviceId, installId)

                    AnalyticsReporter.markReadyAndFlush()

                    LynxInitializer.initLynx()

                    UpgradeInit.init(application)
                }
            }
            // Registered before the direct call below, so device-info updates that arrive
            // afterwards still run onDeviceInfo; app-log info updates are ignored.
            ReportManager.addReportListener(object : AppInfoUpdateListener {
                override fun onDeviceInfoUpdate() {
                    onDeviceInfo.invoke()
                }

                override fun onAppLogInfoUpdate() {
                }
            })
            // No device id yet: run the update once directly
            if (AppInfo.deviceIdLiveData.value.isNullOrEmpty()) {
                onDeviceInfo.invoke()
            }
            // Uses AppInfo.application rather than the application field stored in this object.
            ReportManager.onResume(AppInfo.application)

            // True when the device lists at least one 64-bit ABI; for example, a device with only
            // 32-bit ABIs reports false.
            val abi64 = !Build.SUPPORTED_64_BIT_ABIS.isNullOrEmpty()
            ReportManager.reportEventMap("tech_abi_info_report", hashMapOf<String, Any>("abi64" to abi64))
        }
    }

    /**
     * Attached to the Slardar module and adds the app channel as the "channel" param.
     */
    private class ChannelParamHooks : InitCallback {
        override fun fillParams(params: MutableMap<String, String>) {
            params["channel"] = AppInfo.appChannel
        }
        override fun onComplete() {}
    }

    /**
     * Passed as commonParamsJson. It holds three "rm" actions with priorities 1001 to 1003: listed
     * hosts with path prefix "/", exact paths in equal_group, and all hosts with the keys named in
     * remove_list. The raw string needs no escaping but must stay valid JSON.
     */
    private fun getQueryFilterJson(): String {
        return """{
    "data":{
        "query_filter_actions":[
            {
                "act_priority":1001,
                "action":"rm",
                "param":{
                    "host_group":[
                        "*.link01.example",
                        "link01.example",
                        "link02.example",
                        "link03.example",
                        "link04.example",
                        "link05.example",
                        "link06.example",
                        "link07.example",
                        "link08.example",
                        "link09.example",
                        "link10.example",
                        "link11.example",
                        "link12.example",
                        "link13.example",
                        "link14.example",
                        "link15.example",
                        "link16.example",
                        "link17.example",
                        "link18.example",
                        "link19.example",
                        "link20.example",
                        "link21.example",
                        "link22.example",
                        "link23.example",
                        "link24.example",
                        "link25.example",
                        "link26.example",
                        "link27.example",
                        "link28.example",
                        "link29.example",
                        "link30.example"
                    ],
                    "prefix_group":[
                        "/"
                    ]
                },
                "set_req_priority":-1
            },
            {
                "act_priority":1002,
                "action":"rm",
                "param":{
                    "equal_group":[
                        "/service/2/app_alert",
                        "/service/2/app_alert_check",
                        "/service/2/app_alert_rules",
                        "/passport/user/login_device/list",
                        "/passport/web/account/info",
                        "/2/user/info",
                        "/api/2/stress/user/info",
                        "/api/2/user/info",
                        "/passport/account/info",
                        "/passport/account/info/v2",
                        "/passport/user/info"
                    ]
                },
                "set_req_priority":-1
            },
            {
                "act_priority":1003,
                "action":"rm",
                "param":{
                    "host_group":[
                        "*"
                    ],
                    "prefix_group":[
                        "/"
                    ],
                    "remove_list":[
                        "aliyun_uuid",
                        "mac_address",
                        "oaid",
                        "openudid",
                        "uuid",
                        "caid1",
                        "caid2",
                        "idfa",
                        "idfv",
                        "vid"
                    ]
                },
                "set_req_priority":-1
            }
        ],
        "query_filter_enabled":1
    }
}"""
    }

    /**
     * Accepts the cookie host list and ignores it.
     */
    private class EmptyCookieHostCallback : NetworkCallback {
        override fun onUrlsReceived(cookieHostList: List<String>) {
        }
    }

    /**
     * Joins params in mapOf's insertion order with "&" after the base URL, which is
     * DevConfig.customServer or the default when that is empty. Only Build.MODEL is URL-encoded.
     * For example, id "42" and model "Pixel 7" give
     * "...?device_id=42&app=1&...&device_type=Pixel+7".
     */
    fun buildSettingsUrl(deviceId: String): String {
        val params = mapOf(
            "device_id" to deviceId,
            "app" to "1",
            "aid" to AppInfo.getBuildCode(),
            "device_platform" to "android",
            "os_version" to Build.VERSION.SDK_INT.toString(),
            "version_code" to AppInfo.getVersionCode().toString(),
            "app_name" to AppInfo.getUserType(),
            "default" to (if (AppInfo.isDebugMode()) "1" else "0"),
            "channel" to (if (DevConfig.isOpenSettingsDebug) "local_test" else AppInfo.appChannel),
            "debug" to (if (AppInfo.isDebugMode()) "1" else "0"),
            "device_type" to URLEncoder.encode(Build.MODEL, "UTF-8")
        )

        return DevConfig.customServer.ifEmpty { "https://settings-service.example" } + "/service/settings/v3/?" +
                params.asSequence().map { entry ->
                    "${entry.key}=${entry.value}"
                }.joinToString(separator = "&")
    }

    /**
     * Builds the URL on each request using the same fallback as NetworkDeviceHooks, so a device id
     * that arrives later is used by the next request.
     */
    private class DeviceIdProvider : UrlProvider {
        override fun getRequestUrl(): String {
            val deviceId = AppInfo.deviceIdLiveData.value
                ?: ReportManager.getDeviceInfoSecondary().getDeviceId()
                ?: ""

            return buildSettingsUrl(deviceId)
        }
    }

}
