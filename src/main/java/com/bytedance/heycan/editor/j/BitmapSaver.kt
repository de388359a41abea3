package com.bytedance.heycan.editor.j

import android.graphics.Bitmap
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapSaver {
    /**
     * Writes bitmap as a PNG and replaces any existing file. Returns false for a null bitmap, an empty
     * path or an IOException.
     */
    fun saveBitmap(bitmap: Bitmap?, filePath: String): Boolean {

        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return false
        }

        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }

        val dir = File(file.parent)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(file)
            // PNG is lossless, so the quality value 90 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.flush()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // close errors are ignored
            runCatching { out?.close() }
        }

        return false
    }
}
