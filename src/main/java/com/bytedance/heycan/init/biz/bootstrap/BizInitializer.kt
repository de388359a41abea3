/*
 * Plugs this app's components into the account module at startup through one builder chain on
 * AccountDependencies.instance. initialize starts the chain with init(application), passes each
 * with* call a lambda or object that forwards to an app component, and ends with setup(), so all
 * hooks are registered before setup runs. Most hooks only adapt arguments, for example turning a
 * params map into a JSONObject for analytics or an optional Lynx payload into an empty JSONObject.
 */
package com.bytedance.heycan.init.biz.bootstrap

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.dependency.AccountLogger
import com.bytedance.heycan.account.dependency.NetworkClient
import com.bytedance.heycan.account.edit.avatar.AvatarCropActivity
import com.bytedance.heycan.deeplink.AppRouter
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.delegate.NetworkClient as ApiClient
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.ToastUtils
import com.bytedance.heycan.homepage.api.builder.HomeIntent
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.ui.util.PermissionHelper
import com.bytedance.heycan.webview.api.WebViewIntent
import com.bytedance.heycan.widget.LoadingView
import com.bytedance.heycan.widget.dialog.ConfirmDialog
import com.bytedance.heycan.widget.dialog.LoadingDialog
import com.lm.components.log.Logger2 as Logger
import com.lm.components.lynx.msgcenter.LynxMsgCenter
import java.io.IOException
import org.json.JSONObject

object BizInitializer {
    /**
     * Forwards account-module log lines to Logger.debug, so every message is logged at debug level
     * whatever its tag.
     */
    private val logListener = object : AccountLogger {
        override fun log(tag: String, msg: String) {
            Logger.debug(tag, msg)
        }
    }

    /**
     * Works on the shared AccountDependencies.instance, so a second call runs init and the with*
     * calls again on that same instance.
     */
    fun initialize(application: Application) {
        // Wires every hook the account module calls back into to this app's components; the chain
        // is finished by setup() at the end.
        AccountDependencies.instance.init(application)
            .withLogger(logListener)
            .withWebRouter { context, url, hideBar ->
                context.startActivity(
                    WebViewIntent.builder(context)
                        .withUrl(url)
                        .withHideBar(hideBar)
                        .build()
                )
            }.withGalleryRouter { context, key ->
                MediaSelectorBuilder.from(context)
                    .mediaTypes(arrayOf(MediaType.IMAGE))
                    .targetIntent(Intent(context, AvatarCropActivity::class.java).apply {
                        // The crop screen gets the same key as an extra that the selector gets
                        // through clipPathKey, so both refer to the same clip path.
                        putExtra("clip_path_key", key)
                    })
                    .clipPathKey(key)
                    // the picker closes once the crop is saved, back to the profile
                    .setFinishWhenBack(true)
                    .singleSelect(true)
                    .build().apply {
                        (context as? Activity)?.startActivity(this)
                    }
            }.withVersionName(AppInfo.getVersionName())
            .withToast { context, msg ->
                ToastUtils.show(context, msg)
            }.withReporter { event, params ->
                AnalyticsReporter.reportEvent(event, JSONObject(params))
            }.withHomeRouter { context, supportFinish ->
                context.startActivity(HomeIntent.builder(context, supportFinish).build())
            }.withNetwork(object : NetworkClient {
                // Declares IOException so callers that catch checked exceptions can expect it from
                // post.
                @Throws(IOException::class)
                override fun post(url: String, params: JSONObject, header: HashMap<String, String>?): String? {
                    // Returns null when postJson returns null.
                    return ApiClient.postJson(url, params, true, header)?.b
                }
            })
            .withLynxEventSender { eventName, data ->
                LynxMsgCenter.sendEvent(eventName, "", data ?: JSONObject()) {}
            }.withLynxUrlHandler { block ->
                LynxConfig.addUriInterceptor(block)
            }.withDeeplinkRouter { context, uri ->
                AppRouter.route(context, uri)
            }.withCreateLoadingDialog { activity, text ->
                LoadingDialog(activity, text)
            }.withCreateLoadingView {
                LoadingView(it)
            }.withShowConfirmDialog { activity, title, content, positiveText, negativeText, onPositiveClick, onNegativeClick ->
                ConfirmDialog.builder(activity)
                    .setTitle(title)
                    .setMessage(content)
                    .setConfirmButton(positiveText) { dialog ->
                        dialog.dismiss()
                        // The dialog is dismissed before onPositiveClick runs, so the callback
                        // starts with the dialog already closed and may open another screen or
                        // dialog.
                        onPositiveClick.invoke()
                    }
                    .setCancelButton(negativeText) { dialog ->
                        dialog.dismiss()
                        // The cancel button follows the same order: dismiss first, then
                        // onNegativeClick.
                        onNegativeClick.invoke()
                    }.build().show()
            }.withPermissionDialog { permission, activity ->
                PermissionHelper.request(activity, permission)
            }.setup()
    }
}
