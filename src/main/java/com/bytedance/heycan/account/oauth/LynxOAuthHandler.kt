/*
 * Claims a link for the account binding flow when its channel and bundle query parameters both
 * match the constants below, showing a loading dialog while bind runs. On success it toasts and
 * sends userInformationChanged through lynxEventSender if one is set. On failure it toasts the
 * given message or a fallback. The dialog is shown and dismissed inside
 * CoroutineUtils.launchInScope.
 */
package com.bytedance.heycan.account.oauth

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.service.BindingServiceFactory
import com.bytedance.heycan.account.service.bind.AccountBinder
import com.bytedance.heycan.util.CoroutineUtils

/**
 * 处理 Lynx 授权页面链接
 */
class LynxOAuthHandler {

    companion object {
        const val OAUTH_CHANNEL = "image_lynx_lv_platform_oauth"

        const val OAUTH_BUNDLE_NAME = "pages/oauth/template.js"
    }

    private var loadingDialog: Dialog? = null

    fun handleUri(context: Context, uri: Uri): Boolean {
        // A context that is not an Activity returns false without the uri being read.
        val activity = context as? Activity ?: return false

        // A missing parameter reads as null and so never matches.
        if (uri.getQueryParameter("channel") == OAUTH_CHANNEL && uri.getQueryParameter("bundle") == OAUTH_BUNDLE_NAME) {
            showLoadingDialog(activity)
            // A missing from_page is passed to bind as an empty string.
            val fromPage = uri.getQueryParameter("from_page") ?: ""

            BindingServiceFactory.getService(AccountBinder::class.java)
                .bind(activity, fromPage, {
                    dismissLoadingDialog(activity)
                    AccountDependencies.instance.toast(activity, context.getString(R.string.bind_success))
                    AccountDependencies.instance.lynxEventSender?.invoke("userInformationChanged", null)

                }, { error, message ->
                    dismissLoadingDialog(activity)
                    AccountDependencies.instance.toast(activity, message ?: activity.getString(R.string.bind_failed))
                })
            // Returns true as soon as bind is started, before either callback runs.
            return true
        }
        return false
    }

    private fun showLoadingDialog(activity: Activity) = CoroutineUtils.launchInScope {
        // A dialog is created only when none is cached; dismissLoadingDialog clears the cache.
        if (loadingDialog == null) {
            loadingDialog = AccountDependencies.instance.createLoadingDialog(activity, "")
        }
        loadingDialog?.show()
    }

    fun dismissLoadingDialog(activity: Activity) = CoroutineUtils.launchInScope {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
        // The reference is cleared after dismissing, so the next show builds a new dialog for the
        // current activity.
        loadingDialog = null
    }
}
