package com.bytedance.heycan.init.biz.bootstrap

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.dependency.AccountLogger
import com.bytedance.heycan.account.config.NetworkClient
import com.bytedance.heycan.account.edit.avatar.AvatarCropActivity
import com.bytedance.heycan.common.LoadingView
import com.bytedance.heycan.common.dialog.AlertDialogView
import com.bytedance.heycan.common.dialog.ConfirmDialog
import com.bytedance.heycan.common.permission.PermissionManager
import com.bytedance.heycan.deeplink.AppRouter
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.delegate.ApiClient
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.ToastUtils
import com.bytedance.heycan.homepage.api.builder.HomeIntent
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.ui.dialog.MaskDialog
import com.bytedance.heycan.webview.api.WebViewIntent
import com.lm.components.log.core.Logger
import com.lm.components.lynx.msgcenter.LynxMsgCenter
import java.io.IOException
import org.json.JSONObject

object BizInitializer {
    /**
     * One logger instance forwards account tags and messages unchanged, so all account logging
     * lands at debug level.
     */
    private val logListener = object : AccountLogger {
        override fun log(tag: String, msg: String) {
            Logger.debug(tag, msg)
        }
    }

    /**
     * Passes the Application into the shared AccountDependencies instance, while each router
     * callback below gets its own context per call.
     */
    fun initialize(application: Application) {
        // Wires every hook the account module calls back into to this app's components; the chain
        // is finished by build() at the end.
        AccountDependencies.instance.init(application)
            .setLogger(logListener)
            .setWebRouter { context, url, hideBar ->
                context.startActivity(
                    WebViewIntent.builder(context)
                        .url(url)
                        .hideBar(hideBar)
                        .build()
                )
            }.setGalleryRouter { context, key ->
                MediaSelectorBuilder.from(context)
                    .mediaTypes(arrayOf(MediaType.IMAGE))
                    .targetIntent(Intent(context, AvatarCropActivity::class.java).apply {
                        // The same key goes to the crop Activity under "clip_path_key" and to the
                        // selector's clipPathKey, so both receive one value. The built intent is
                        // started only when the context is an Activity.
                        putExtra("clip_path_key", key)
                    })
                    .clipPathKey(key)
                    .singleSelect(true)
                    .build().apply {
                        (context as? Activity)?.startActivity(this)
                    }
            }.setVersionName(AppInfo.versionName)
            .setToast { context, msg ->
                ToastUtils.show(context, msg)
            }.setHomeRouter { event, params ->
                AnalyticsReporter.reportEvent(event, params)
            }.setDeeplinkRouter { context, supportFinish ->
                context.startActivity(HomeIntent.builder(context, supportFinish).build() as Intent)
            }.setNetwork(object : NetworkClient {
                // Declared so Java callers see IOException as checked; it propagates out of
                // post().
                @Throws(IOException::class)
                override fun post(url: String, params: JSONObject, header: HashMap<String, String>?): String? {
                    // Returns null when postJson returns null; a non-null value that is not a
                    // String throws ClassCastException.
                    return ApiClient.postJson(url, params, true, header)?.b as String?
                }
            })
            .setReporter { eventName, data ->
                LynxMsgCenter.sendEvent(eventName, "", data ?: JSONObject()) {}
            }.setCreateLoadingView { block ->
                LynxConfig.addUriInterceptor(block)
            }.setCreateLoadingDialog { context, uri ->
                AppRouter.route(context, uri)
            }.setShowPermissionDialog { activity, permissionStr ->
                AlertDialogView(activity, permissionStr)
            }.setCreateView {
                LoadingView(it)
            }.setShowConfirmDialog { activity, title, content, positiveText, negativeText, onPositiveClick, onNegativeClick ->
                (ConfirmDialog.builder(activity)
                    .title(title)
                    .content(content)
                    .positiveButton(positiveText) { dialog ->
                        dialog.dismiss()
                        // The dialog is dismissed before the caller's callback runs.
                        onPositiveClick.invoke()
                    }
                    .negativeButton(negativeText) { dialog ->
                        dialog.dismiss()
                        // Same order as the positive button: dismiss first, then the callback.
                        onNegativeClick.invoke()
                    }.build() as MaskDialog).show()
            }.setLynxEventSender { permission, activity ->
                PermissionManager.requestPermission(activity, permission)
            }.build()
    }
}
