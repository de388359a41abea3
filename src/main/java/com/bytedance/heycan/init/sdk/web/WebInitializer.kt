/*
 * Registers the bridge service, then plugs app delegates into WebViewConfig so the web layer can
 * reach logging, device and account data, networking, analytics, login, media picking, dialogs,
 * deep links and permissions. initialize runs the ServiceManager registration first and then the
 * WebViewConfig chain, which ends with its own initialize(). Each nested class or object is a thin
 * adapter that forwards one interface or function reference to an app-side helper. The three
 * Network methods share contentType and the same rule for turning a response into a WebResponse.
 */
package com.bytedance.heycan.init.sdk.web

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.AppForegroundMonitor
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.deeplink.AppRouter
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.PermissionHelper
import com.bytedance.heycan.webview.api.WebViewConfig
import com.bytedance.heycan.webview.api.spi.Account
import com.bytedance.heycan.webview.api.spi.DeviceInfo
import com.bytedance.heycan.webview.api.spi.Logger2
import com.bytedance.heycan.webview.api.spi.Network
import com.bytedance.heycan.webview.api.spi.Network.WebResponse
import com.bytedance.heycan.webview.api.spi.Reporter
import com.bytedance.heycan.webview.api.spi.WebEnv
import com.bytedance.heycan.widget.LoadingView
import com.bytedance.heycan.widget.dialog.ConfirmDialog
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.bridge.api.BridgeService
import com.lm.components.apm.SlardarManager
import com.lm.components.network.NetworkManager
import com.ss.android.agilelogger.ALog
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Entry point for web setup. initialize() registers the bridge service and then installs every
 * WebViewConfig callback in a single initialize() call.
 */
object WebInitializer {
    fun initialize(application: Application) {
        // The bridge service is registered before the web callbacks are set up.
        ServiceManager.register(BridgeService::class.java, HeycanBridgeService(application))
        registerWebCallbacks(application)
    }

    private fun registerWebCallbacks(application: Application) {
        // initialize() closes the chain after every with… call, so any new callback belongs above
        // it.
        WebViewConfig.configure(application)
            .withLogger(LogCallback())
            .withDevice(DeviceInfoProvider())
            .withNetwork(NetworkRequester())
            .withReporter(EventReporter())
            .withAccount(PermissionChecker())
            .withImageSelector(ImageSelectorLauncher::launchImageSelector)
            .withCreateLoadingView(ViewFactory::createView)
            .withDeeplinkRouter(DeepLinkHandler::handleDeepLink)
            .withWebEnv(HostConfigProvider())
            .withConfirmDialog(ConfirmDialogShower::showConfirmDialog)
            .withPermissionDialog(PermissionRequester::requestPermission)
            .initialize()
    }

    class LogCallback : Logger2 {
        override fun info(tag: String, msg: String) {
            // Info messages from the web layer are written to the app log at warning level.
            AppLogger.logWarning(tag, msg)
        }
    }

    class DeviceInfoProvider : DeviceInfo {
        override fun updateVersionCode(): String {
            // Reports AppInfo's minimum version code, not the current one; versionCode() returns
            // the current one.
            return AppInfo.getMinVersionCode().toString()
        }

        override fun appVersion(): String {
            return AppInfo.getVersionName()
        }

        override fun channel(): String {
            return AppInfo.appChannel
        }

        override fun deviceId(): String {
            // An unset LiveData value becomes an empty string because the interface returns a
            // non-null String. installId below uses the same fallback.
            return AppInfo.deviceIdLiveData.value ?: ""
        }

        override fun installId(): String {
            return AppInfo.installIdLiveData.value ?: ""
        }

        override fun userId(): Long {
            return AccountDelegate.getUserId()
        }

        override fun token(): String {
            return AccountDelegate.getXTTToken()
        }

        override fun appId(): String {
            // The build code as a string, the same value HeycanBridgeService passes to setCode in
            // its lazy options.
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

    class NetworkRequester : Network {
        @Throws(IOException::class)
        override fun postForm(url: String, commonParams: Boolean, params: Map<String, String>?): WebResponse {
            val response = NetworkManager.getNetworkClient().executeGetWithParams(url, commonParams, params)
            // A response is used only when the value from a() lies in 200..299. A null response or
            // any other value gives an empty WebResponse with -1, a null stream and an empty type.
            return if (response != null && response.a() in 200..299) {
                // the mime type without its charset parameter
                val type = contentType(response)
                // For a header value "text/html; charset=utf-8" the split gives "text/html" and "
                // charset=utf-8", and the first part without charset, "text/html", is kept. If
                // every part contains charset, the whole header value is used. The body string
                // becomes both the text and a byte stream.
                WebResponse(response.body() ?: "", response.a(), response.body()?.byteInputStream(), type.split(";".toRegex()).firstOrNull { !it.contains("charset") } ?: type )
            } else {
                WebResponse("", -1, null, "")
            }
        }

        @Throws(IOException::class)
        override fun postJson(url: String, params: JSONObject, commonParams: Boolean, headers: Map<String, String>): WebResponse {
            val response = NetworkManager.getNetworkClient().executePost(url, params, commonParams, headers, null)
            // Same success range and content-type handling as postForm. Here the JSON params and
            // headers go to executePost.
            return if (response != null && response.a() in 200..299) {
                val type = contentType(response)
                WebResponse(response.body() ?: "", response.a(), response.body()?.byteInputStream(), type.split(";".toRegex()).firstOrNull { !it.contains("charset") } ?: type )
            } else {
                WebResponse("", -1, null, "")
            }
        }

        @Throws(IOException::class)
        override fun postFormSync(
            commonParams: Boolean,
            url: String,
            fieldMap: Map<String, String>?,
            params: Map<String, String>?,
            maxFileSize: Int,
        ): WebResponse {
            // Declared outside try so that any exception, including IOException, leaves it null.
            // The code below then returns the empty -1 response instead of throwing.
            var response: com.bytedance.retrofit2.u<String>? = null
            try {
                // the fields go form-encoded in the body
                val form = fieldMap.orEmpty().entries.joinToString("&") {
                    Uri.encode(it.key) + "=" + Uri.encode(it.value)
                }
                // The Content-Type pair is added last, so it replaces a "Content-Type" key in
                // params with exactly that spelling. A key in another letter case stays next to
                // it.
                val headers = params.orEmpty() + ("Content-Type" to "application/x-www-form-urlencoded")
                // An empty map is passed in the slot after url, and maxFileSize is passed through
                // unchanged.
                response = NetworkManager.getNetworkClient().executePostBodyWithHeaders(commonParams, url, mutableMapOf(), form.toByteArray(), headers, null, maxFileSize)
            } catch (e: Exception) {
                AppLogger.logError("WebInitLog", "executePostFormSync with exception $e")
            }

            return if (response != null && response.a() in 200..299) {
                val type = contentType(response)
                WebResponse(response.body() ?: "", response.a(), response.body()?.byteInputStream(), type.split(";".toRegex()).firstOrNull { !it.contains("charset") } ?: type )
            } else {
                WebResponse("", -1, null, "")
            }
        }

    }

    private fun contentType(response: com.bytedance.retrofit2.u<String>): String {
        // Takes b from the first header whose a equals "Content-Type" in any letter case. Gives an
        // empty string when the list is null or no header matches.
        return response.b()?.firstOrNull { it.a.equals("Content-Type", true) }?.b ?: ""
    }

    class EventReporter : Reporter {
        override fun reportEvent(event: String, params: JSONObject) {
            AnalyticsReporter.reportEvent(event, params)
        }

        override fun reportStatus(hours: Int) {
            // The window covers the last hours hours; for hours = 2 it starts 7,200,000 ms before
            // currentTime. ALog files from that span in the log directory are uploaded under the
            // "feedback" label.
            val currentTime = System.currentTimeMillis()
            SlardarManager.activeUploadAlog(
                ALog.sConfig.logDir,
                currentTime - hours * 60 * 60 * 1000,
                currentTime,
                "feedback"
            )
        }

    }

    class PermissionChecker : Account {
        override fun checkLogin(callback: (loginSuccess: Boolean) -> Unit) {
            // Login starts from the foreground activity when there is one, and from the
            // application context otherwise. The callback gets true on success and false on
            // failure.
            AccountDelegate.login(
                AppForegroundMonitor.currentActivity.get() ?: AppInfo.application,
                loginSuccess = { callback(true) },
                loginFailed = { callback(false) }
            )
        }
    }

    object ImageSelectorLauncher {
        fun launchImageSelector(
            activity: BaseActivity,
            callback: (uri: Uri?) -> Unit
        ) {
            // The selector returns only images, with the chosen file's path under the "path" key
            // that the result handler reads.
            activity.launchActivityForResult(
                intent = MediaSelectorBuilder.from(activity)
                    .setMediaTypes(arrayOf(MediaType.IMAGE))
                    .setPathKey("path")
                    .build()
            ) { result ->
                var path: String? = null
                // path stays null if the result is not RESULT_OK, the intent is missing, or the
                // extra is absent or empty. In that case callback receives a null uri.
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
                    // A non-empty path becomes a file-scheme Uri for that file.
                    uri = Uri.fromFile(File(it))
                }
                AppLogger.logWarning("WebInitLog", "imageSelector: uri = $uri")
                callback(uri)
            }
        }
    }

    object ViewFactory {
        fun createView(context: Context): View {
            // Each call builds a new LoadingView for the given context.
            return LoadingView(context)
        }
    }

    object DeepLinkHandler {
        fun handleDeepLink(context: Context, uri: Uri): Boolean {
            // AppRouter's result is returned to the web layer unchanged.
            return AppRouter.route(
                context,
                uri
            )
        }
    }

    class HostConfigProvider : WebEnv {
        override fun hosts(): List<String> {
            // The host list and the on/off switch both come from DevConfig, and isEnabled follows
            // isOpenBoe.
            return DevConfig.emptyList
        }

        override fun isEnabled(): Boolean {
            return DevConfig.isOpenBoe
        }

        override fun hostSuffix(): String {
            // The suffix is a fixed string and is not read from DevConfig.
            return "placeholder"
        }

    }


    /**
     * Both buttons dismiss the dialog before running their callback, so the callback runs with the
     * dialog already closed.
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
            ConfirmDialog.builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setConfirmButton(confirmText) {
                    it.dismiss()
                    onPositiveClick()
                }
                .setCancelButton(cancelText) {
                    it.dismiss()
                    onNegativeClick()
                }
                .build()
                .apply {
                    // The dialog is shown as soon as it is built, and no reference to it is kept
                    // after this call.
                    show()
                }
        }
    }

    object PermissionRequester {
        fun requestPermission(permission: String, activity: AppCompatActivity) {
            // Forwards the single permission string and the activity to PermissionHelper; nothing
            // is returned to the caller.
            PermissionHelper.request(activity, permission)
        }
    }

}
