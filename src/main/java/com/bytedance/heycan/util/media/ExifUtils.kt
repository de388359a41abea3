/*
 * Reads and writes EXIF data with androidx ExifInterface. getRotationDegrees maps the orientation
 * tag to degrees, opening media store entries through a read-only file descriptor and plain paths
 * directly, while writeUserComment replaces the user comment in place; both swallow errors.
 */
package com.bytedance.heycan.util.media

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import java.io.File

object ExifUtils {
    fun getRotationDegrees(context: Context, filepath: String): Int {
        if (TextUtils.isEmpty(filepath)) return 0
        var exif: androidx.exifinterface.media.ExifInterface? = null
        var pfd: ParcelFileDescriptor? = null
        // MimeTypes.isMediaStoreUri decides which strings count as media store uris; any other
        // path must name an existing file, or 0 is returned.
        if (MimeTypes.isMediaStoreUri(filepath)) {
            try {
                val uri = Uri.parse(filepath)
                pfd = context.contentResolver.openFileDescriptor(uri, "r")
                if (pfd == null) return 0
                exif = androidx.exifinterface.media.ExifInterface(pfd.fileDescriptor)
            } catch (ignored: Throwable) {
            }
        } else {
            if (!File(filepath).exists()) return 0
            try {
                exif = androidx.exifinterface.media.ExifInterface(filepath)
            } catch (ignored: Throwable) {
            }
        }

        var rotationDegrees = 0
        val orientation = exif?.getAttributeInt(
            androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION,
            -1
        ) ?: -1

        // Only the three pure rotations map to degrees; a missing tag (-1) and normal, flipped or
        // transposed orientations all leave 0.
        when (orientation) {
            androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90 -> {
                rotationDegrees = 90
            }
            androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180 -> {
                rotationDegrees = 180
            }
            androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270 -> {
                rotationDegrees = 270
            }
        }

        // The descriptor is closed only after the tag has been read; for plain paths it stays
        // null.
        try {
            pfd?.close()
        } catch (ignored: Throwable) {
        }
        return rotationDegrees
    }

    fun writeUserComment(filePath: String, data: String) {
        try {
            val exif = androidx.exifinterface.media.ExifInterface(filePath)
            exif.setAttribute(
                androidx.exifinterface.media.ExifInterface.TAG_USER_COMMENT,
                data
            )
            exif.saveAttributes();
        } catch (ignored: Throwable) {
        }
    }
}
