/*
 * Opens the home screen on the tab named by the page parameter, and declines links that lack that
 * parameter.
 */
package com.bytedance.heycan.deeplink.handler

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bytedance.heycan.homepage.api.builder.HomeIntent

class HomePageDeepLinkHandler : DeepLinkHandler {

    override fun handle(context: Context, uri: Uri, isInternal: Boolean): Boolean {
        val page = uri.getQueryParameter("page")
        // A missing or empty page returns false, so the link stays unhandled.
        if (page.isNullOrEmpty()) {
            return false
        }
        val builder = HomeIntent.builder(context)
        // Any value other than profile or feed falls back to the upload tab; for example,
        // page=settings opens the upload tab.
        val tab = when (page) {
            "profile" -> HomeIntent.Tab.PROFILE
            "feed" -> HomeIntent.Tab.FEED
            else -> HomeIntent.Tab.UPLOAD
        }
        context.startActivity(builder.setTab(tab).build()
            .apply { if (context is Application) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        return true
    }
}
