/*
 * Hands the link, wrapped in a bare intent, to the Lynx devtool handler, then returns false so the
 * link still counts as unhandled.
 */
package com.bytedance.heycan.deeplink.handler

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bytedance.heycan.lynx.bridge.LynxConfig

class LynxDeepLinkHandler : DeepLinkHandler {

    override fun handle(context: Context, uri: Uri, isInternal: Boolean): Boolean {
        val intent = Intent()
        intent.data = uri
        LynxConfig.handleDevtoolIntent(intent)
        return false
    }
}
