/*
 * Lets a Lynx page get the user's Douyin binding, starting a bind flow when none can be fetched.
 * bindDouyin first asks the Douyin bind service for existing info and replies at once on success.
 * On fetch failure it hands off to bindAccount, which needs a foreground activity. Success replies
 * carry the user info JSON, or an object holding only platformUid.
 */
package com.bytedance.heycan.init.biz.lynx

import com.bytedance.heycan.AppForegroundMonitor
import com.bytedance.heycan.account.service.BindingServiceFactory
import com.bytedance.heycan.account.service.bind.DouyinBindService
import com.bytedance.heycan.account.service.bind.PlatformBindService
import com.lm.components.lynx.bridge.LynxBridgeManager
import com.lm.components.lynx.bridge.annotation.CallThread
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.lm.components.lynx.bridge.annotation.LynxData
import com.zenlafen.react.bridge.Callback
import org.json.JSONObject

class LynxAppBindBridge {
    @LynxBridgeMethod(name = "app.bindDouyin", thread = CallThread.MAIN)
    fun bindDouyin(@LynxData(key = "fromPage") fromPage: String, callback: Callback) {
        val service = BindingServiceFactory.getService(DouyinBindService::class.java)

        service.fetchBindInfo(
            {
                // When the service has no user info JSON, a minimal object built from uid is
                // returned instead.
                val bindInfo = it.userInfoJson ?: JSONObject().apply { put("platformUid", it.uid) }
                LynxBridgeManager.callbackSuccess(callback, bindInfo)
            },
            {
                // Any fetch failure falls through to the interactive bind flow rather than failing
                // the bridge call.
                bindAccount(service, fromPage, callback)
            }
        )
    }

    fun bindAccount(service: PlatformBindService, fromPage: String, callback: Callback) {
        // bind needs an activity, so with none in the foreground the call fails with code 0 and
        // errmsg "auth error" and returns early.
        val activity = AppForegroundMonitor.currentActivity.get() ?: run {
            val errJson = JSONObject().apply { put("errmsg", "auth error") }
            LynxBridgeManager.callbackFail(callback, 0, data = errJson)
            return
        }

        service.bind(
            activity = activity,
            fromPage = fromPage,
            onSuccess = {
                val bindInfo = it.userInfoJson ?: JSONObject().apply { put("platformUid", it.uid) }
                LynxBridgeManager.callbackSuccess(callback, bindInfo)
            },
            onFail = { _, message ->
                val json = JSONObject().apply { put("errmsg", message) }
                LynxBridgeManager.callbackFail(callback, 0, data = json)
            }
        )
    }
}
