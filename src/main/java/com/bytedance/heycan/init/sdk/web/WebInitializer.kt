package com.bytedance.heycan.init.sdk.web

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.common.LoadingView
import com.bytedance.heycan.common.dialog.ConfirmDialog
import com.bytedance.heycan.common.permission.PermissionHelper
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.deeplink.AppRouter
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.ui.dialog.BaseDialog
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.webview.api.WebViewConfig
import com.bytedance.heycan.webview.api.spi.Account
import com.bytedance.heycan.webview.api.spi.DeviceInfo
import com.bytedance.heycan.webview.api.spi.Logger2
import com.bytedance.heycan.webview.api.spi.Network
import com.bytedance.heycan.webview.api.spi.Network.WebResponse
import com.bytedance.heycan.webview.api.spi.Reporter
import com.bytedance.heycan.webview.api.spi.WebEnv
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.bridge.api.BridgeService
import com.lm.components.apm.SlardarManager
import com.lm.components.apm.api.ApmUploadService
import com.lm.components.network.NetworkManager
import com.ss.android.agilelogger.ALog
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Entry point for web setup. initialize() registers the bridge service and then installs every
 * WebViewConfig callback in a single build() call.
 */
object WebInitializer {
    fun initialize(application: Application) {
        // A ServiceManager lookup of BridgeService resolves to this instance after registration.
        ServiceManager.register(BridgeService::class.java, HeycanBridgeService(application))
        registerWebCallbacks(application)
    }

    private fun registerWebCallbacks(application: Application) {
        WebViewConfig.configure(application)
            .setLogger(LogCallback())
            .setDevice(DeviceInfoProvider())
            .setNetwork(NetworkRequester())
            .setReporter(EventReporter())
            .setAccount(PermissionChecker())
            .setImageSelector(ImageSelectorLauncher::launchImageSelector)
            .setCreateLoadingView(ViewFactory::createView)
            .setDeeplinkRouter(DeepLinkHandler::handleDeepLink)
            .setWebEnv(HostConfigProvider())
            .setShowConfirmDialog(ConfirmDialogShower::showConfirmDialog)
            .setShowPermissionDialog(PermissionRequester::requestPermission)
            .build()
    }

    /**
     * Every web log is written at warning level, whatever its source.
     */
    class LogCallback : Logger2 {
        override fun log(tag: String, msg: String) {
            AppLogger.logWarning(tag, msg)
        }
    }

    class DeviceInfoProvider : DeviceInfo {
        override fun updateVersionCode(): String {
            return AppInfo.getMinVersionCode().toString()
        }

        override fun appVersion(): String {
            return AppInfo.getVersionName()
        }

        override fun channel(): String {
            return AppInfo.appChannel
        }

        override fun deviceId(): String {
            return AppInfo.tokenLiveData.value ?: ""
        }

        override fun installId(): String {
            return AppInfo.avatarLiveData.value ?: ""
        }

        override fun userId(): Long {
            return AccountDelegate.getUserId()
        }

        override fun token(): String {
            return AccountDelegate.getXTTToken()
        }

        override fun appId(): String {
            return AppInfo.getBuildCode().toString()
        }

        override fun appName(): String {
            return AppInfo.getAppName()
        }

        override fun versionCode(): String {
            return AppInfo.getVersionCode().toString()
        }

        override fun userType(): String {
            return AppInfo.getUserType()
        }

    }

    /**
     * A null or unsuccessful response is not thrown. It becomes WebResponse("", -1, null, ""), so
     * callers must check for the -1 code.
     */
    class NetworkRequester : Network {
        @Throws(IOException::class)
        override fun postForm(url: String, commonParams: Boolean, params: Map<String, String>?): WebResponse {
            val response = NetworkManager.get().executeGetWithParams(url, commonParams, params)
            return if (response != null && response.c()) {
                // the mime type without its charset parameter
                val type = response.raw().body.mimeType()
                // For example, "text/html; charset=utf-8" splits into "text/html" and "
                // charset=utf-8", and the first part without "charset" is kept. If every part has
                // "charset", the whole string is returned.
                WebResponse(response.body(), response.raw().b, response.raw().body.`in`(), type.split(";".toRegex()).firstOrNull { !it.contains("charset") } ?: type )
            } else {
                WebResponse("", -1, null, "")
            }
        }

        @Throws(IOException::class)
        override fun postJson(url: String, params: JSONObject, commonParams: Boolean, headers: Map<String, String>?): WebResponse {
            val response = NetworkManager.get().executePost(url, params, commonParams, headers, null)
            return if (response != null && response.c()) {
                val type = response.raw().body.mimeType()
                WebResponse(response.body(), response.raw().b, response.raw().body.`in`(), type.split(";".toRegex()).firstOrNull { !it.contains("charset") } ?: type )
            } else {
                WebResponse("", -1, null, "")
            }
        }

        @Throws(IOException::class)
        override fun postFormSync(
            commonParams: Boolean,
            url: String,
            fieldMap: Map<String, String>,
            params: Map<String, String>?,
            maxFileSize: Int,
        ): WebResponse {
            var response: com.bytedance.retrofit2.u<String>? = null
            // Exceptions here are caught and logged, not rethrown. A failed call produces the -1
            // failure response even though the method is declared @Throws.
            try {
                response = NetworkManager.get().executePostFormSync(commonParams, url, mutableMapOf(), fieldMap, params, null, maxFileSize)
            } catch (e: Exception) {
                AppLogger.logError("WebInitLog", "executePostFormSync with exception $e")
            }

            return if (response != null && response.c()) {
                val type = response.raw().body.mimeType()
                WebResponse(response.body(), response.raw().b, response.raw().body.`in`(), type.split(";".toRegex()).firstOrNull { !it.contains("charset") } ?: type )
            } else {
                WebResponse("", -1, null, "")
            }
        }

    }

    class EventReporter : Reporter {
        override fun reportEvent(event: String, params: JSONObject) {
            AnalyticsReporter.reportEvent(event, params)
        }

        override fun reportStatus(hours: Int) {
            // The window is the last hours of logs. For example, 24 hours gives 24*60*60*1000 =
            // 86,400,000 ms. The product is computed in Int, so it overflows when hours is above
            // 596.
            val currentTime = System.currentTimeMillis()
            (SlardarManager.instance as ApmUploadService).activeUploadAlog(
                ALog.sConfig.logDir,
                currentTime - hours * 60 * 60 * 1000,
                currentTime,
                "feedback"
            )
        }

    }

    class PermissionChecker : Account {
        /**
         * The login flow starts on every call. The callback gets true on success and false on
         * error.
         */
        override fun checkLogin(callback: (loginSuccess: Boolean) -> Unit) {
            AccountDelegate.login(
                AppInfo.getApplication(),
                onSuccess = { callback(true) },
                onError = { callback(false) }
            )
        }
    }

    object ImageSelectorLauncher {
        fun launchImageSelector(
            activity: BaseActivity,
            callback: (uri: Uri?) -> Unit
        ) {
            activity.launchForResult(
                intent = MediaSelectorBuilder.from(activity)
                    .setMediaTypes(arrayOf(MediaType.IMAGE))
                    .setPathKey("path")
                    .build()
            ) { result ->
                var path: String? = null
                // A path is kept only if the result is RESULT_OK, data is present, and the "path"
                // extra is non-empty. Cancelling or returning an empty path leaves it null.
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let { data ->
                        data.getStringExtra("path")?.let {
                            if (it.isNotEmpty())
                                path = it
                        }
                    }
                }
                var uri: Uri? = null
                path?.let {
                    uri = Uri.fromFile(File(it))
                }
                AppLogger.logWarning("WebInitLog", "imageSelector: uri = $uri")
                // Called exactly once per selection, with null when nothing usable came back.
                callback(uri)
            }
        }
    }

    object ViewFactory {
        fun createView(context: Context): View {
            return LoadingView(context)
        }
    }

    object DeepLinkHandler {
        fun handleDeepLink(context: Context, uri: Uri): Boolean {
            return AppRouter.route(
                context,
                uri
            )
        }
    }

    class HostConfigProvider : WebEnv {
        override fun getAllowedHosts(): List<String> {
            return DevConfig.getEmptyList()
        }

        override fun isDebug(): Boolean {
            return DevConfig.isOpenBoe2()
        }

        override fun getUserAgent(): String {
            return "placeholder"
        }

    }


    /**
     * Both buttons dismiss the dialog before running their callback, so the callback runs with the
     * dialog already closed. build() is cast to BaseDialog in order to call show().
     */
    object ConfirmDialogShower {
        fun showConfirmDialog(
            activity: Activity,
            title: String,
            message: String?,
            confirmText: Int,
            cancelText: Int,
            onPositiveClick: () -> Unit,
            onNegativeClick: () -> Unit,
        ) {
            (ConfirmDialog.builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText) {
                    it.dismiss()
                    onPositiveClick()
                }
                .setNegativeButton(cancelText) {
                    it.dismiss()
                    onNegativeClick()
                }
                .build() as BaseDialog)
                .apply {
                    show()
                }
        }
    }

    object PermissionRequester {
        fun requestPermission(permission: String, activity: AppCompatActivity) {
            PermissionHelper.request(activity, permission)
        }
    }

}
