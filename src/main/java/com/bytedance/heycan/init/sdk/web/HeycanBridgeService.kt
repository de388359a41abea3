/*
 * Supplies the JS bridge SDK with its settings and one-time setup, and sends bridge errors to the
 * app log and the web monitor. initBridgeConfig and initBridgeLazyConfig build their configs from
 * AppInfo and DevConfig. initBridgeSDK turns the bridge on and installs the auth interceptors and
 * host checker once, guarded by isInit. WebInitializer registers an instance of this class under
 * BridgeService.
 */
package com.bytedance.heycan.init.sdk.web

import android.app.Application
import com.bytedance.android.monitorV2.entity.ErrorInfo
import com.bytedance.android.monitorV2.webview.WebViewMonitor
import com.bytedance.heycan.AppForegroundMonitor
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.webview.WebActivity
import com.bytedance.sdk.bridge.BridgeAuthenticator
import com.bytedance.sdk.bridge.BridgeConfig
import com.bytedance.sdk.bridge.BridgeOptions
import com.bytedance.sdk.bridge.api.BridgeService
import com.bytedance.sdk.bridge.js.BridgeRegistry
import com.bytedance.sdk.bridge.js.auth.AuthCheckerHolder
import com.bytedance.sdk.bridge.js.auth.AuthInterceptor
import com.bytedance.sdk.bridge.js.auth.JSBridgeAuthenticator
import com.bytedance.sdk.bridge.js.auth.PrivilegeAuthFilter
import com.bytedance.sdk.bridge.js.settings.JsBridgeSettings

class HeycanBridgeService(val application: Application) : BridgeService {
    /**
     * Set on the first initBridgeSDK call, so that later calls return early without repeating the
     * registrations.
     */
    @Volatile
    private var isInit = false
    val TAG = "HeycanBridgeService"
    override fun initBridgeConfig(): BridgeConfig {
        return BridgeConfig.Builder()
            .setInterceptEnabled(AppInfo.isDebugMode())
            .setAppId(AppInfo.getAppKey())
            .setContext(AppInfo.application)
            .setConfigHost(DevConfig.customServer.ifEmpty { "https://ib.snssdk.com" })
            .setAuthConfigHost(DevConfig.customServer.ifEmpty { "https://jsb.snssdk.com/" })
            .setAuthEnabled(true)
            .build()
    }

    override fun initBridgeLazyConfig(): BridgeOptions {
        return BridgeOptions.Builder()
            .setCode(AppInfo.getBuildCode())
            .setName(AppInfo.getVersionName())
            .setEnabled(true)
            .setUrl(AppInfo.deviceIdLiveData.value)
            .setTitle("")
            .build()
    }

    override fun initBridgeSDK() {
        if (isInit) {
            AppLogger.logDebug(TAG, "initBridgeSDK, isInit == true, return")
            return
        }
        isInit = true
        AppLogger.logDebug(TAG, "initBridgeSDK")
        JsBridgeSettings.setEnabled(true)
        JsBridgeSettings.getInterceptors().add(AuthInterceptor)
        AuthCheckerHolder.register(WebViewAllowHostChecker(application))
        // The authenticator returned after PrivilegeAuthFilter is applied is cast to
        // BridgeAuthenticator<String> so that BridgeRegistry accepts it as an interceptor.
        BridgeRegistry.addInterceptor(
            JSBridgeAuthenticator.inst().authenticate(PrivilegeAuthFilter.inst()) as BridgeAuthenticator<String>
        )
    }

    /**
     * Always logs the error. It is sent to WebViewMonitor only when the current activity is a
     * WebActivity with a non-null innerWebView, and is dropped otherwise.
     */
    override fun reportErrorInfo(tag: String, msg: String) {
        AppLogger.logError(tag, msg)
        (AppForegroundMonitor.currentActivity?.get() as? WebActivity)?.getInnerWebView()?.let {
            WebViewMonitor.getInstance().reportError(
                it,
                ErrorInfo().apply {
                    errorMsg = msg
                }
            )
        }
    }
}
