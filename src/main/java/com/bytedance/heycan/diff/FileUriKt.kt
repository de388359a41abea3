/*
 * Builds a Uri for a file through the "<package>.provider" FileProvider on Android N and later. It
 * falls back to a plain file Uri on older versions or when the provider rejects the file.
 */
package com.bytedance.heycan.diff

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

fun File.getFileUri(context: Context): Uri {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
            FileProvider.getUriForFile(context, "${context.packageName}.provider", this)
        } catch (e: IllegalArgumentException) {
            Uri.fromFile(this)
        }
    } else {
        Uri.fromFile(this)
    }
}
