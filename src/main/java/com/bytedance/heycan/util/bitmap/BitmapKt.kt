/*
 * Saves a bitmap to a path, as PNG for ARGB_8888 and as JPEG otherwise, and recycles it only after
 * a successful write; on any failure the file left at the path is deleted.
 */
package com.bytedance.heycan.util.bitmap

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

fun Bitmap.toFile(path: String, recycle: Boolean) {
    try {
        val fos = FileOutputStream(path)
        val format = when (this.config) {
            Bitmap.Config.ARGB_8888 -> Bitmap.CompressFormat.PNG
            else -> Bitmap.CompressFormat.JPEG
        }
        fos.use { this.compress(format, 100, it) }
        if (recycle) {
            this.recycle()
        }
    } catch (e: Exception) {
        File(path).takeIf { it.exists() }?.delete()
    }
}

fun Bitmap.saveToFile(path: String, recycle: Boolean) = toFile(path, recycle)

/**
 * Both this function and the extension above compile to a static saveToFile(Bitmap, String,
 * boolean) in the same class, so this one needs its own JVM name.
 */
@JvmName("saveBitmapToFile")
fun saveToFile(bitmap: Bitmap, path: String, recycleAfterSave: Boolean) = bitmap.toFile(path, recycleAfterSave)
