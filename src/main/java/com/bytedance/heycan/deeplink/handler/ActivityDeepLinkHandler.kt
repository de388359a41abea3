/*
 * Opens a fixed activity class for any link, copying each query parameter into the intent as a
 * string extra, and always reports the link as handled.
 */
package com.bytedance.heycan.deeplink.handler

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri

class ActivityDeepLinkHandler(
    private val targetClz: Class<out Activity>
) : DeepLinkHandler {

    override fun handle(context: Context, uri: Uri, isInternal: Boolean): Boolean {
        val intent = Intent(context, targetClz)
        uri.queryParameterNames.forEach {
            intent.putExtra(it, uri.getQueryParameter(it))
        }
        // An application context has no task of its own, so the activity must start in a new task.
        if (context is Application) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        return true
    }
}
