/*
 * Wires the Lynx container to host services: init hands LynxConfig's builder a set of adapters and
 * lambdas, and build() closes the chain. The nested classes supply device info, developer
 * switches, event reporting and scene timing. openUrl serves as the page router: it first offers
 * each link to LynxConfig.uriInterceptors and routes it only if none claims it. The lambdas run
 * later, when LynxConfig calls them, so they read the foreground activity and the settings at that
 * moment.
 */
package com.bytedance.heycan.init.biz.lynx

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import com.bytedance.heycan.AppForegroundMonitor
import com.bytedance.heycan.R
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.ScenePerfTracker
import com.bytedance.heycan.delegate.ToastUtils
import com.bytedance.heycan.deeplink.AppRouter
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.init.sdk.core.SettingsManager
import com.bytedance.heycan.lynx.api.LynxEventCallback
import com.bytedance.heycan.lynx.api.LynxInfo
import com.bytedance.heycan.lynx.api.LynxStatus
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.ui.util.PermissionHelper
import com.bytedance.heycan.widget.LoadingView
import com.bytedance.heycan.widget.dialog.ConfirmDialog
import com.lm.components.apm.SlardarManager
import com.lm.components.crash.NpthManager
import com.lm.components.report.ReportManager
import org.json.JSONObject

/**
 * lynx 初始化
 */
object LynxInitializer {

    fun openUrl(url: String?) {
        // Uses the foreground activity when one is held, else the application context, so routing
        // still works with no visible screen.
        val context: Context = AppForegroundMonitor.currentActivity.get() ?: AppInfo.application
        val uri = Uri.parse(url)
        // A link that a registered interceptor takes (the account's OAuth page) is not routed.
        if (LynxConfig.uriInterceptors.any { it(context, uri) }) {
            return
        }
        AppRouter.route(context, uri)
        // The slide animation needs an Activity; with the application fallback the route goes
        // ahead without it.
        if (context is Activity) {
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        }
    }

    /**
     * 初始化 lynx
     */
    fun init(application: Application) {
        LynxConfig.init(application)
            .withLogger(LynxLogger())
            .withDevice(HostInfoProvider())
            .withDownloader(ResourceDownloader())
            .withNetwork(LynxResourceLoader())
            .withReporter(AnalyticsBridge())
            .withToast { context, text, duration ->
                ToastUtils.show(context, text, duration)
            }
            .withPageRouter { url -> openUrl(url) }
            .withSettingsProvider {
                // The settings object is handed to the Lynx side as its toString() text.
                SettingsManager.getSettings(application, it).toString()
            }
            .withLynxEnv(DeveloperSettingsProvider())
            .withTopActivityGetter {
                AppForegroundMonitor.currentActivity.get()
            }
            .withFpsTracker(SceneTracker())
            .withBridgeHandlers {
                // A new list with new bridge objects is built each time LynxConfig asks for
                // handlers.
                arrayListOf(
                    LynxCommonBridge(application),
                    LynxAppBindBridge()
                )
            }
            .withConfirmDialog { activity, title, content, positiveTextRes, negativeTextRes, onPositiveClick, onNegativeClick ->
                ConfirmDialog.builder(activity)
                    .setTitle(title ?: "")
                    .setMessage(content)
                    .setConfirmButton(positiveTextRes) { dialog ->
                        dialog.dismiss()
                        // Each button dismisses the dialog before running the caller's callback,
                        // and a null title is shown as an empty string.
                        onPositiveClick.invoke()
                    }
                    .setCancelButton(negativeTextRes) { dialog ->
                        dialog.dismiss()
                        onNegativeClick.invoke()
                    }
                    .build().show()
            }.withPermissionDialog { permission, activity, onFinished ->
                PermissionHelper.from(activity, permission) {
                    // onFinished is only passed through; no permission result is forwarded to it.
                    onFinished.invoke()
                }
            }
            .withLoadingView {
                LoadingView(it)
            }
            .build()
    }

    /**
     * Getters are evaluated on each access, so nothing is cached; a null device id becomes an
     * empty string.
     */
    class HostInfoProvider : LynxInfo {
        override val deviceId: String
            get() = ReportManager.getDeviceInfoSecondary().getDeviceId() ?: ""

        override val appName: String
            get() = AppInfo.getUserType()

        /**
         * hostName carries the numeric build code as text.
         */
        override val hostName: String
            get() = AppInfo.getBuildCode().toString()

        override val appVersion: String
            get() = AppInfo.getVersionName()

        override val channel: String
            get() = AppInfo.appChannel
    }

    /**
     * Each flag is read live from DevConfig, so a developer toggle takes effect on the next read.
     */
    class DeveloperSettingsProvider : LynxStatus {
        override val isDebug: Boolean
            get() = DevConfig.enableLynxDebug

        override val isOffline: Boolean
            get() = DevConfig.enableGeckoDebug

        override val baseUrl: String
            get() = DevConfig.forceLynxIPAddress

        override val userAgent: String
            get() = DevConfig.placeholder
    }

    /**
     * 统计页面数据信息接口
     */
    class AnalyticsBridge : LynxEventCallback {
        /**
         * Header maps and JSON params both go to AnalyticsReporter.reportEvent through its
         * overloads; service responses go to SlardarManager and errors to NpthManager.
         */
        override fun onHeaders(eventId: String, headers: Map<String, String>) {
            AnalyticsReporter.reportEvent(eventId, headers)
        }

        override fun onEvent(eventId: String, params: JSONObject) {
            AnalyticsReporter.reportEvent(eventId, params)
        }

        override fun onResponse(name: String, code: Int, metrics: JSONObject, categories: JSONObject) {
            SlardarManager.reportService(name, code, metrics, categories)
        }

        override fun onError(t: Throwable) {
            NpthManager.reportThrowable(t)
        }
    }

    /**
     * 场景追踪
     */
    class SceneTracker : LynxConfig.FpsTracker {

        /**
         * Created once, from the scene of the first report, and kept for the object's lifetime.
         */
        private var tracker: ScenePerfTracker? = null

        /**
         * Later reports with another scene reuse the first tracker: report("a") then report("b")
         * restarts the tracker for "a". A null scene becomes an empty name.
         */
        override fun report(scene: String?) {
            if (tracker == null) {
                tracker = ScenePerfTracker(scene.orEmpty())
            }
            tracker?.start()
        }

        override fun reset() {
            // Stops without clearing the field, so the next report starts the same tracker again.
            tracker?.stop()
        }
    }
}
