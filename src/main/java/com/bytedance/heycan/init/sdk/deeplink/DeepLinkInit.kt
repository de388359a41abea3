/*
 * Configures and starts the deep-link SDK: init builds a DeepLinkDependAbility that plugs in app
 * details, logging and monitoring bridges, a coroutine executor, a network adapter and callbacks
 * for clipboard text and app links. The clipboard and app-link paths both end in handleSchema.
 * handleSchema routes the URI through AppRouter at once if loginStateLiveData already holds true,
 * or parks it in a PendingSchemaObserver until login turns true. Debug mode and background cache
 * clearing are set on DeepLinkApi before DeepLinkApi.init receives the built ability.
 */
package com.bytedance.heycan.init.sdk.deeplink

import android.app.Application
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.bytedance.apm.b_2
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.delegate.NetworkClient
import com.bytedance.heycan.deeplink.AppRouter
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.util.CoroutineUtils
import com.bytedance.ug.sdk.deeplink.CallBackForAppLink
import com.bytedance.ug.sdk.deeplink.DeepLinkApi
import com.bytedance.ug.sdk.deeplink.DeepLinkDependAbility
import com.bytedance.ug.sdk.deeplink.IDeepLinkDepend
import com.bytedance.ug.sdk.deeplink.callback.CallBackForHost
import com.bytedance.ug.sdk.deeplink.interfaces.IExecutor
import com.bytedance.ug.sdk.deeplink.interfaces.INetwork
import java.io.IOException
import org.json.JSONObject

object DeepLinkInit {

    fun init(application: Application, autoCheck: Boolean) {
        val dependAbility: DeepLinkDependAbility = DeepLinkDependAbility.Builder().withApplication(application)
            .withAutoCheck(autoCheck)
            .withDeepLinkDepend(DeepLinkDependImpl(application))
            .withCallbackForHost(ConfirmedPrivacyCallback)
            .withService(IExecutor::class.java, CoroutineExecutor)
            .withService(INetwork::class.java, NetworkImpl())
            .withCallBackForAppLink(AppLinkCallbackImpl(application))
            .withCallbackForHost(PrivacyCheckCallback)
            .withForbiddenActivityList(null)
            .build()
        DeepLinkApi.setDebug(AppInfo.isDebugMode())
        DeepLinkApi.allowClearCacheWhenEnterBackground()
        DeepLinkApi.init(dependAbility)
    }

    /**
     * Supplies app details to the SDK and forwards its logs, monitor data and analytics events to
     * the app's own delegates.
     */
    class DeepLinkDependImpl(private val application: Application) : IDeepLinkDepend {

        override fun monitorStatusAndDuration(
            serviceName: String?,
            status: Int,
            duration: JSONObject?,
            extra: JSONObject?
        ) {
            b_2.a(serviceName, status, duration, null, extra)
        }

        override fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
            b_2.a(serviceName, category, metric, extra)
        }

        override fun onEvent(eventName: String, params: JSONObject?) {
            AnalyticsReporter.reportEvent(eventName, params)
        }

        /**
         * Each log method prefixes the tag and turns a null message into an empty string, e.g. tag
         * "Init" with a null message logs "" under "ZLink-Init"; a null tag becomes "ZLink-null".
         */
        override fun logI(tag: String?, message: String?) {
            AppLogger.logWarning("ZLink-$tag", message ?: "")
        }

        override fun logD(tag: String?, message: String?) {
            AppLogger.logDebug("ZLink-$tag", message ?: "")
        }

        override fun logE(tag: String?, message: String?, throwable: Throwable?) {
            AppLogger.logError("ZLink-$tag", message ?: "", throwable)
        }

        /**
         * Only one scheme, AppInfo.getAppKey(), is reported.
         */
        override fun getSchemeList(): List<String> {
            return listOf(AppInfo.getAppKey())
        }

        /**
         * The flag is not read; any clipboard text goes to handleSchema, and true is returned even
         * when handleSchema drops empty text or defers it until login.
         */
        override fun dealWithClipboard(flag: Boolean, text: String?): Boolean {
            handleSchema(application, text)
            return true
        }

        override fun getAppId(): String {
            return AppInfo.getBuildCode().toString()
        }

        override fun getDeviceId(): String? {
            // Null while deviceIdLiveData has not received a value yet.
            return AppInfo.deviceIdLiveData.value
        }

        override fun getAppVersion(): String {
            return AppInfo.getVersionName()
        }

        override fun getUpdateVersionCode(): String {
            return AppInfo.getMinVersionCode().toString()
        }

        override fun getMonitorConfigUrl(): List<String>? {
            return listOf("https://metrics1.example/monitor/appmonitor/v2/settings",
                "https://metrics2.example/monitor/appmonitor/v2/settings")
        }

        override fun getMonitorReportUrl(): List<String>? {
            return listOf("https://metrics1.example/monitor/collect/", "https://metrics3.example/monitor/collect/",
                "https://metrics4.example/monitor/collect/", "https://metrics5.example/monitor/collect/")
        }

        override fun delayMillis(): Long {
            return 500L
        }

        /**
         * Accepts every custom parameter set without inspecting it.
         */
        override fun processCustomParameter(params: JSONObject?): Boolean {
            return true
        }
    }

    /**
     * Reports privacy as confirmed unconditionally, unlike PrivacyCheckCallback, which reads the
     * user's agreement flag.
     */
    private object ConfirmedPrivacyCallback : CallBackForHost {
        override fun isConfirmedPrivacy() = true
    }

    class AppLinkCallbackImpl(private val application: Application) : CallBackForAppLink {
        /**
         * Returns true whether the schema is routed now, deferred until login, or dropped as
         * empty.
         */
        override fun dealWithSchema(schema: String?): Boolean {
            handleSchema(application, schema)
            return true
        }

        override fun getHostList(): List<String> {
            return listOf("links.example")
        }
    }

    /**
     * Each SDK task runs inside a coroutine started by CoroutineUtils.launchInScope, so execute
     * returns without waiting for the runnable.
     */
    private object CoroutineExecutor : IExecutor {
        override fun execute(runnable: Runnable) {
            CoroutineUtils.launchInScope { runnable.run() }
        }
    }

    class NetworkImpl : INetwork {
        /**
         * Returns an empty string when url or body is null or the response has no body. Otherwise
         * the body text is returned.
         */
        override fun post(url: String?, headers: MutableMap<String, String>?, body: ByteArray?, timeout: Long, compress: Boolean, contentType: String?, addCommonParams: Boolean): String {
            if (url == null || body == null) return ""
            // The body goes out labelled with the type the SDK gives, when it gives one.
            val typedHeaders = contentType?.let { headers.orEmpty() + ("Content-Type" to it) } ?: headers
            // typedHeaders puts Content-Type over any given headers; e.g. {A=1} with contentType
            // "application/json" becomes {A=1, Content-Type=application/json}, while a null
            // contentType passes headers through unchanged, even null.
            return NetworkClient.postBytes(url, body, addCommonParams, typedHeaders)?.body() ?: ""
        }

        @Throws(IOException::class)
        override fun post(url: String?, params: MutableMap<String, String>?, addCommonParams: Boolean): String {
            // The params map is sent as a JSON object built from its entries; a null url or params
            // gives an empty string without a request.
            if (url == null || params == null) return ""
            return NetworkClient.postJson(url, JSONObject(params), addCommonParams, null)?.body() ?: ""
        }

        override fun get(url: String, headers: MutableMap<String, String>?, addCommonParams: Boolean, timeout: Long): String {
            // An empty string stands for both a missing response and a response without a body, so
            // callers cannot tell these apart.
            return NetworkClient.getRequest(url, addCommonParams, headers)?.body() ?: ""
        }
    }

    // Waits until the login state turns true, then routes the pending schema once.
    class PendingSchemaObserver(private val application: Application, private val schema: String?) : Observer<Boolean?> {
        override fun onChanged(boolean: Boolean?) {
            if (boolean == true) {
                // Removing itself before routing means a later true value cannot route this schema
                // again; each deferred schema has its own observer, so several pending schemas are
                // each routed once.
                AppInfo.loginStateLiveData.removeObserver(this)
                // The schema is non-empty here, because handleSchema returns on null or empty text
                // before it creates this observer.
                val uri = Uri.parse(schema)
                AppRouter.route(application, uri)
            }
        }
    }

    /**
     * Null or empty text is dropped. Routing happens at once only when the login value is true;
     * otherwise an observer is attached with observeForever, which is tied to no lifecycle owner
     * and stays registered until login turns true.
     */
    fun handleSchema(application: Application, schema: String?) {
        if (TextUtils.isEmpty(schema)) return
        val isLogin = AppInfo.loginStateLiveData.value
        // The login value is nullable, so a LiveData that has not received a value yet counts as
        // logged out and the schema is deferred.
        if (isLogin != true) {
            AppInfo.loginStateLiveData.observeForever(PendingSchemaObserver(application, schema))
            return
        }
        val uri = Uri.parse(schema)
        AppRouter.route(application, uri)
    }

    /**
     * Reads HomepagePreferences.hasUserAgreed on each call, so the answer follows the user's
     * current agreement and not the value at init time.
     */
    private object PrivacyCheckCallback : CallBackForHost {
        override fun isConfirmedPrivacy(): Boolean {
            return HomepageConfig.HomepagePreferences.hasUserAgreed
        }
    }
}
