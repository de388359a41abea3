/*
 * Copies a local image, video or audio file into the matching shared MediaStore collection and
 * returns the path the row reports. saveToMediaStore picks the collection and public folder from
 * the extension. It has buildContentValues describe the row, inserts it, then streams the file's
 * bytes into the new URI. If that copy fails, the row is deleted. After a successful copy, a scan
 * broadcast is sent and the row's DATA column is read back. Below API 29, buildContentValues
 * itself copies the file into the public folder and describes that copy.
 */
package com.bytedance.heycan.util.media

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale

/**
 * MediaStore 存储
 */
object MediaSaver {

    // filePath: 文件的绝对路径 dir: 公共媒体目录（如 Environment.DIRECTORY_PICTURES）下的子目录名
    fun saveToMediaStore(context: Context, dir: String, filePath: String): String? {
        // Image is checked before video and audio. An unregistered extension returns null before
        // anything is written.
        val uri: Uri
        var directory: String
        when {
            MimeTypes.isImage(filePath) -> {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                directory = Environment.DIRECTORY_PICTURES
            }
            MimeTypes.isVideo(filePath) -> {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                directory = Environment.DIRECTORY_MOVIES
            }
            MimeTypes.isAudio(filePath) -> {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                directory = Environment.DIRECTORY_MUSIC
            }
            else -> return null
        }

        // For an image and dir "MyApp" this gives "Pictures/MyApp".
        directory += File.separator + dir

        @Suppress("TooGenericExceptionCaught")
        val outUri = try {
            context.contentResolver.insert(uri, buildContentValues(filePath, directory))
        } catch (e: Exception) {
            null
        } ?: return null

        val out = context.contentResolver.openOutputStream(outUri) ?: return null
        @Suppress("TooGenericExceptionCaught")
        try {
            // The bytes are copied in 1 KB chunks until read returns -1. Both streams are closed
            // by use.
            out.use { outputStream ->
                FileInputStream(filePath).use { inputStream ->
                    val buffer = ByteArray(1024)
                    var len = inputStream.read(buffer)
                    while (len != -1) {
                        outputStream.write(buffer, 0, len)
                        len = inputStream.read(buffer)
                    }
                    outputStream.flush()
                }
            }
        } catch (e: Exception) {
            // Removes the row just inserted, so a failed copy does not leave an entry pointing at
            // incomplete content.
            context.contentResolver.delete(outUri, null, null)
            return null
        }

        // Asks the media scanner to index the new URI.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = outUri
        context.sendBroadcast(intent)

        // A null cursor gives null. A row whose DATA value is null gives "".
        return context.contentResolver.query(outUri, null, null, null, null)?.let { cursor ->
            cursor.moveToFirst()
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
            cursor.close()
            path ?: ""
        }
    }

    @Throws(IOException::class)
    private fun buildContentValues(filePath: String, dir: String): ContentValues {
        var file = File(filePath)
        // Below API 29 the file is copied into the public directory here, and every value below
        // then describes that copy instead of the source.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val storage = Environment.getExternalStoragePublicDirectory(dir)
            if (!storage.exists()) {
                storage.mkdirs()
            }
            val newFile = File(storage, file.name)
            file.copyTo(newFile)
            file = newFile
        }
        val values = ContentValues()
        // MediaStore date columns hold seconds, hence the division of the millisecond clock.
        val now = System.currentTimeMillis() / 1000
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now)
        values.put(MediaStore.MediaColumns.DATE_ADDED, now)

        // API 29 and above place the item by RELATIVE_PATH. Older versions store the absolute path
        // of the copy in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        }

        values.put(MediaStore.MediaColumns.SIZE, file.length())
        values.put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)

        val path = file.absolutePath
        when {
            MimeTypes.isVideo(path) -> {
                values.put(MediaStore.MediaColumns.DURATION, VideoUtil.getDuration(file.absolutePath))
            }
            MimeTypes.isAudio(path) -> {
                values.put(MediaStore.MediaColumns.DURATION, AudioUtil.getDurationFromPath(file.absolutePath))
            }
        }

        // The registry keys are uppercase, so "clip.mov" becomes "MOV" and maps to "video/mp4". An
        // unregistered extension gives "".
        val extension = file.extension.uppercase(Locale.ROOT)
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypes.getMimeType(extension))

        return values
    }
}
