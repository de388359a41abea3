package com.bytedance.heycan.deeplink.handler

import android.content.Context
import android.net.Uri
import com.bytedance.heycan.webview.api.WebViewIntent

class WebDeepLinkHandler : DeepLinkHandler {

    override fun handle(context: Context, uri: Uri, isInternal: Boolean): Boolean {
        if (isInternal) return false

        val url = uri.getQueryParameter("web_url")
        if (url != null) {
            val hideBarStr = uri.getQueryParameter("hide_bar") ?: ""

            context.startActivity(
                WebViewIntent.builder(context)
                    .withUrl(url)
                    .withHideBar(hideBarStr)
                    .build()
            )
            return true
        }

        return false
    }
}
