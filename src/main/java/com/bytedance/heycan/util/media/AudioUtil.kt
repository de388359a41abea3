/*
 * Reads facts about audio given as file paths or content uris: the MD5 of the bytes, the channel
 * count, the file path, the duration and the MIME type. Uri lookups first pass through
 * resolveAudioUri, which rewrites media documents uris into media store audio uris so that they
 * can be queried for the DATA or MIME_TYPE column. Retrievers, extractors and cursors are released
 * in finally blocks, and most failures become null, 0 or an empty string instead of an exception.
 */
package com.bytedance.heycan.util.media

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.net.URLDecoder
import java.security.MessageDigest

object AudioUtil {

    /**
     * Streams the file in 1024-byte chunks until read returns -1, then prints each of the 16
     * digest bytes as two lowercase hex digits, giving 32 characters; any error gives null.
     */
    fun getMd5(file: File): String? {
        return try {
            val digest: MessageDigest =
                MessageDigest.getInstance("MD5")
            val fis = FileInputStream(file)
            val byteArray = ByteArray(1024)
            var bytesCount: Int = fis.read(byteArray)
            while (bytesCount > 0) {
                digest.update(byteArray, 0, bytesCount)
                bytesCount = fis.read(byteArray)
            }
            val sb = StringBuilder()
            val bytes: ByteArray = digest.digest()
            for (b in bytes) {
                sb.append(String.format("%02x", b))
            }
            fis.close()
            sb.toString()
        } catch (th: Throwable) {
            null
        }
    }

    /**
     * Returns the channel-count of the first track whose mime starts with "audio/"; if there is no
     * such track or any error occurs, the result is 0.
     */
    fun getChannelCount(path: String): Int {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
            val trackCount: Int = extractor.getTrackCount()
            for (i in 0 until trackCount) {
                val format: MediaFormat = extractor.getTrackFormat(i)
                val mime = format.getString("mime")
                if (mime != null && mime.startsWith("audio/")) {
                    return format.getInteger("channel-count")
                }
            }
        } catch (th: Throwable) {
        } finally {
            extractor.release()
        }
        return 0
    }

    /**
     * Resolves the uri and reads the file path of a media store audio entry;
     * for other uris the resolved uri string is returned.
     */
    fun getFilePath(context: Context, uri: Uri): String? {
        val uri = resolveAudioUri(uri)
        var filePath: String? = uri.toString()
        // Only uris containing the media store audio prefix are queried, for the DATA path column;
        // a null cursor leaves null here rather than the uri string.
        if (uri.toString().contains(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
            val cursor = queryAudio(
                context.contentResolver,
                uri,
                null,
                null,
                null,
                null
            )
            try {
                cursor?.moveToFirst()
                filePath = cursor?.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
            } finally {
                cursor?.close()
            }
        }
        return filePath
    }

    /**
     * The METADATA_KEY_DURATION string, in milliseconds, is parsed as a Long; a missing value or
     * an IllegalArgumentException from setDataSource gives 0.
     */
    fun getDurationFromPath(filePath: String): Long {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        var duration: String?
        try {
            mediaMetadataRetriever.setDataSource(filePath)
            duration = extractMetadata(
                mediaMetadataRetriever,
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )
            return duration?.toLong() ?: 0L
        } catch (ignored: IllegalArgumentException) {
        } finally {
            mediaMetadataRetriever.release()
        }
        return 0L
    }

    /**
     * Works like getDurationFromPath, but reads the source from a uri through the given context.
     */
    fun getDuration(context: Context, uri: Uri): Long {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        var duration: String?
        try {
            mediaMetadataRetriever.setDataSource(context, uri)
            duration = extractMetadata(
                mediaMetadataRetriever,
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )
            return duration?.toLong() ?: 0L
        } catch (ignored: IllegalArgumentException) {
        } finally {
            mediaMetadataRetriever.release()
        }
        return 0L
    }

    fun getMimeType(context: Context, uri: Uri): String? {
        val uri = resolveAudioUri(uri)
        if (uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
            val cursor = queryAudio(
                context.contentResolver,
                uri,
                null,
                null,
                null,
                null
            )
            try {
                cursor?.moveToFirst()
                // A media store row without a MIME type, or a null cursor, yields an empty string
                // here, while the retriever branch below can return null.
                return cursor?.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))
                        ?: ""
            } finally {
                cursor?.close()
            }
        } else {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(context, uri)
                return extractMetadata(mmr, MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            } finally {
                mmr.release()
            }
        }
    }

    /**
     * Exceptions from setDataSource reach the caller; the retriever is released in every case.
     */
    fun getMimeTypeFromPath(filePath: String): String? {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(filePath)
            return extractMetadata(mmr, MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        } finally {
            mmr.release()
        }
    }

    fun resolveAudioUri(originUri: Uri): Uri {
        val originUriStr = originUri.toString()
        var resolvedUri = originUri
        if (originUriStr.startsWith(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()
            )
        ) {
            return originUri
        }
        if (originUriStr.startsWith("content://com.android.providers.media.documents/document")) {
            val decoded = URLDecoder.decode(originUriStr, "UTF-8")
            if (decoded != null) {
                val parts = decoded.split(":")
                // If the decoded string has no colon, the whole string becomes the id.
                var documentId = parts[parts.size - 1]
                resolvedUri = Uri.parse("content://media/external/audio/media/$documentId")
            }
        }
        return resolvedUri
    }

    private fun queryAudio(contentResolver: ContentResolver, uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    private fun extractMetadata(mediaMetadataRetriever: MediaMetadataRetriever, metadataKey: Int): String? {
        return mediaMetadataRetriever.extractMetadata(metadataKey)
    }
}
