package com.bytedance.heycan.init.sdk.passport

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bytedance.account.sdk.login.LoginManager
import com.bytedance.account.sdk.login.config.LoginPageConfig
import com.bytedance.account.sdk.login.model.AppRegistry
import com.bytedance.account.sdk.login.model.ConfigBundle
import com.bytedance.account.sdk.login.model.HostCallback
import com.bytedance.heycan.R
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.homepage.UserAgreementFragment
import com.bytedance.heycan.webview.api.WebViewIntent
import com.bytedance.sdk.account.monitor.IMonitor
import com.bytedance.sdk.account.platform.onekey.OneKeyBuilder
import com.ss.android.account.AccountCore
import org.json.JSONArray
import org.json.JSONObject

/**
 * 账号 SDK 与登录页初始化: the sign-in SDK and the login UI get the application context and an
 * event monitor, the carriers' one-click login, the apps whose shared sessions the login offers,
 * the host's part (avatars, protocol pages), the login pages' config and the platforms' keys.
 */
object PassportInitializer {

    /** The Douyin platform app, the same one the account's Douyin bind names. */
    private const val DOUYIN_CLIENT_KEY = "YOUR_PLATFORM_APP_ID"

    @Volatile
    private var deviceId = ""

    @Volatile
    private var installId = ""

    fun init(application: Application) {
        AccountCore.init(application)
        val manager = LoginManager.getInstance()
        manager.contextProvider = object : LoginManager.ContextProvider {
            override fun getContext(): Context = application

            override fun getMonitor(): IMonitor = IMonitor { event, params ->
                AnalyticsReporter.reportEvent(event, params)
            }
        }
        // the carriers know the app by its package name
        val appId = application.packageName
        manager.oneKeyBuilder = OneKeyBuilder { event, result -> AnalyticsReporter.reportEvent(event, result) }
            .setMobileConfig(appId, "").setUnicomConfig(appId, "").setTelecomConfig(appId, "")
        manager.appRegistry = AppRegistry().apply { apps = listOf(AppRegistry.DEFAULT_APP) }
        manager.config = ConfigBundle().apply {
            login = ConfigBundle.LoginConfig().apply {
                name = DOUYIN_CLIENT_KEY
                title = DOUYIN_CLIENT_KEY
            }
        }
        manager.setLoginConfig(LoginPageConfig.parse(application, buildPageConfig(application).toString()))
        manager.externalDepend = object : HostCallback {
            // the login pages' own loading dialog and toasts serve: dismissLoadingDialog,
            // showLoadingDialog, isShowingLoading and showToast (their loading and toast calls)
            // leave them to it
            override fun dismissLoadingDialog() {}

            override fun loadImage(url: String?, view: ImageView) {
                Glide.with(view).load(url).into(view)
            }

            override fun showLoadingDialog(activity: Activity?, message: String?): Boolean = false

            // a protocol link of the login pages opens its page in the app's web screen
            override fun openWebPage(url: String?, params: Map<String, *>?) {
                url ?: return
                application.startActivity(
                    WebViewIntent.builder(application).withUrl(url).build()
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }

            override fun isShowingLoading(): Boolean = false

            override fun showToast(message: String?): Boolean = false
        }
    }

    /**
     * One-tap login tries the trusted device, a shared session and the carrier before SMS; the
     * page offers Douyin and the password login; each page's node, even empty, gives the page its
     * default words.
     */
    private fun buildPageConfig(context: Context): JSONObject {
        val agreements = JSONObject()
            .put("prefixText", context.getString(R.string.account_x_protocol_prefix_text))
            .put("userProtocolUrl", UserAgreementFragment.USER_AGREEMENT_URL)
            .put("privacyUrl", UserAgreementFragment.PRIVACY_POLICY_URL)
        val loginCommon = JSONObject()
            .put("oneKeyLogin", JSONArray(listOf("safeEnv", "share", "carrierOneKey")))
            .put("thirdParties", JSONArray(listOf("aweme", "password")))
            .put("agreements", agreements)
        val login = JSONObject().put("common", loginCommon)
        listOf("safeEnv", "share", "carrierOneKey", "sms", "password").forEach { login.put(it, JSONObject()) }
        val bindMobile = JSONObject()
            .put("common", JSONObject().put("agreements", agreements))
            .put("carrierOneKey", JSONObject())
            .put("sms", JSONObject())
        val content = JSONObject()
            .put("login", login)
            .put("bindMobile", bindMobile)
            .put("changeMobile", JSONObject())
            .put("changePassword", JSONObject())
        // the bundled colours; the password page takes a mobile or an email
        val base = JSONObject().put("loginMode", 2).put("color", JSONObject())
        return JSONObject().put("baseConfig", base).put("pageContent", content)
    }

    fun setDeviceInfo(did: String, iid: String) {
        deviceId = did
        installId = iid
    }
}
