/*
 * Copies a string to the system clipboard as plain text with an empty label, routing the write
 * through Helios calls that can skip it.
 */
package com.bytedance.heycan.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.bytedance.helios.sdk.a_2

object ClipboardUtil {
    fun copyToClipboard(context: Context, res: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // If the service is missing or not a ClipboardManager, the copy is silently skipped.
        clipboard?.setPrimaryClipSafely(ClipData.newPlainText("", res))
    }

    // 由 Helios 决定是否拦截剪贴板写入
    private fun ClipboardManager.setPrimaryClipSafely(clip: ClipData) {
        a_2.a(101807)
        // When the first element of the returned pair is true, the clip is not set and the later
        // a_2.a call is not made either.
        if (a_2.a(this, arrayOf<Any?>(clip), 101807, "void", false, null).first as Boolean) {
            return
        }
        setPrimaryClip(clip)
        a_2.a(
            null, this, arrayOf<Any?>(clip),
            101807,
            "com_bytedance_heycan_util_ClipBoardUtil_android_content_ClipboardManager_setPrimaryClip(Landroid/content/ClipboardManager;Landroid/content/ClipData;)V",
        )
    }
}
