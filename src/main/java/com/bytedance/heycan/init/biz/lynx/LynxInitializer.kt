package com.bytedance.heycan.init.biz.lynx

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import com.bytedance.heycan.AppForegroundMonitor
import com.bytedance.heycan.R
import com.bytedance.heycan.common.LoadingView
import com.bytedance.heycan.common.dialog.ConfirmDialog
import com.bytedance.heycan.common.permission.PermissionManager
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
import com.bytedance.heycan.ui.dialog.BaseDialog
import com.lm.components.apm.SlardarManager
import com.lm.components.crash.NpthManager
import com.lm.components.report.ReportManager
import org.json.JSONObject

/**
 * lynx 初始化
 */
object LynxInitializer {

    fun openUrl(url: String?) {
        // With no foreground activity, or a cleared reference, routing falls back to the
        // application context.
        val context: Context = AppForegroundMonitor.instance.currentActivity.get() ?: AppInfo.application
        val uri = Uri.parse(url)
        AppRouter.route(context, uri)
        // Only an Activity can take a transition, so the application-context fallback opens
        // without the slide animation.
        if (context is Activity) {
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        }
    }

    /**
     * 初始化 lynx
     */
    fun init(application: Application) {
        LynxConfig.init(application)
            .setLogger(LynxLogger())
            .setDevice(HostInfoProvider())
            .setDownloader(ResourceDownloader())
            .setNetwork(LynxResourceLoader())
            .setReporter(AnalyticsBridge())
            .setToast { context, text, duration ->
                ToastUtils.instance.show(context, text, duration)
            }
            .setPageRouter { url -> openUrl(url) }
            .setDeviceIdProvider {
                SettingsManager.getSettings(application, it).toString()
            }
            .setLynxEnv(DeveloperSettingsProvider())
            .setTopActivityGetter {
                // Returns null when no activity is in the foreground or the weak reference has
                // been cleared.
                AppForegroundMonitor.instance.currentActivity.get()
            }
            .setFpsTracker(SceneTracker())
            .setBridgeHandlers {
                // A new list and new bridge instances are built each time this lambda is invoked;
                // none are shared between calls.
                arrayListOf(
                    LynxCommonBridge(application),
                    LynxAppBindBridge()
                )
            }
            .setShowConfirmDialog { activity, title, content, positiveTextRes, negativeTextRes, onPositiveClick, onNegativeClick ->
                (ConfirmDialog.create(activity)
                    .setTitle(title)
                    .setContent(content)
                    .setPositiveButton(positiveTextRes) { dialog ->
                        dialog.dismiss()
                        // The dialog is dismissed before the callback runs, so it is already
                        // closed if the callback throws or opens another dialog.
                        onPositiveClick.invoke()
                    }
                    .setNegativeButton(negativeTextRes) { dialog ->
                        dialog.dismiss()
                        onNegativeClick.invoke()
                    }
                    .build() as BaseDialog).show()
            }.setShowPermissionDialog { permission, activity, onFinished ->
                PermissionManager.requestPermission(activity, permission) {
                    // Runs once the request completes; no grant result is passed on, so callers
                    // must check the permission themselves.
                    onFinished.invoke()
                }
            }
            .setCreateLoadingView {
                // A new view is created for each call, bound to the context it is given.
                LoadingView(it)
            }
            .build()
    }

    class HostInfoProvider : LynxInfo {
        override fun getDeviceId(): String {
            return AppInfo.minVersionCode.toString()
        }

        override fun getAppName(): String {
            return AppInfo.buildCode
        }

        override fun getHostName(): String {
            return AppInfo.versionName
        }

        override fun getAppVersion(): String {
            return AppInfo.userType.toString()
        }

        override fun getChannel(): String {
            return ReportManager.getDeviceInfoSecondary().deviceId ?: ""
        }
    }

    /**
     * Values are read from DevConfig on every call, so changes there apply without running init
     * again.
     */
    class DeveloperSettingsProvider : LynxStatus {
        override fun isDebug(): Boolean {
            return DevConfig.enableLynxDebug2
        }

        override fun isOffline(): Boolean {
            return DevConfig.enableGeckoDebug2
        }

        override fun getBaseUrl(): String {
            return DevConfig.forceLynxIpAddress
        }

        override fun getUserAgent(): String {
            return DevConfig.placeholder
        }
    }

    /**
     * 统计页面数据信息接口
     */
    class AnalyticsBridge : LynxEventCallback {
        override fun onHeaders(eventId: String, headers: Map<String, String>?) {
            AnalyticsReporter.reportEvent(eventId, headers)
        }

        override fun onEvent(eventId: String, params: JSONObject?) {
            AnalyticsReporter.reportEvent(eventId, params)
        }

        override fun onResponse(name: String?, code: Int, metrics: JSONObject?, categories: JSONObject?) {
            // Null name, metrics or categories become an empty string or empty object, so the
            // reporter always receives non-null arguments.
            SlardarManager.reportService(name ?: "", code, metrics ?: JSONObject(), categories ?: JSONObject())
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
         * Created on the first report and then reused, so it keeps the first scene name even when
         * later reports pass another scene.
         */
        private var tracker: ScenePerfTracker? = null

        override fun report(scene: String) {
            if (tracker == null) {
                tracker = ScenePerfTracker(scene)
            }
            tracker?.start()
        }

        /**
         * Stops without clearing, so the next report restarts the same tracker.
         */
        override fun reset() {
            tracker?.stop()
        }
    }
}
