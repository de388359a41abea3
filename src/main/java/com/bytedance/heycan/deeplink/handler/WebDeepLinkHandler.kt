/*
 * Opens an external link's web_url in the web view and passes hide_bar through as a raw string.
 * Internal links and links without web_url return false.
 */
package com.bytedance.heycan.deeplink.handler

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bytedance.heycan.webview.api.WebViewIntent

class WebDeepLinkHandler : DeepLinkHandler {

    override fun handle(context: Context, uri: Uri, isInternal: Boolean): Boolean {
        // Internal calls are declined before any parameter is read.
        if (isInternal) return false

        val url = uri.getQueryParameter("web_url")
        if (url != null) {
            // A missing hide_bar is passed on as an empty string.
            val hideBarStr = uri.getQueryParameter("hide_bar") ?: ""

            context.startActivity(
                WebViewIntent.builder(context)
                    .withUrl(url)
                    .withHideBar(hideBarStr)
                    .build()
                    // the deep-link SDK's links come with the application, outside any task
                    .apply { if (context is Application) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
            return true
        }

        return false
    }
}
