/*
 * Contract for one link route; the return value tells whether the link was handled.
 */
package com.bytedance.heycan.deeplink.handler

import android.content.Context
import android.net.Uri

interface DeepLinkHandler {
    fun handle(context: Context, uri: Uri, isInternal: Boolean): Boolean
}
