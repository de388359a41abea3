/*
 * Lets a host activity pick local media files or one document of any type. The choice becomes
 * FileMetaData records holding an absolute path, the size in thousands of bytes, and the name.
 * Both pickers launch an activity for result and report only through onSuccess or onCancel.
 * Content URIs are queried for name and size, then copied into the app cache dir so callers always
 * get a plain file path. Other strings are read from disk as file paths.
 */
package com.bytedance.heycan.init.biz.lynx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.ui.util.BaseActivity
import java.io.File
import java.io.FileOutputStream

internal object LynxFileSelectHelper {
    fun pickMediaFiles(
        activity: BaseActivity,
        maxCount: Int,
        onSuccess: (List<FileMetaData>) -> Unit,
        onCancel: () -> Unit
    ) {
        // The selector returns the chosen paths as a string-list extra under "lynx_paths", the
        // same key read back when the result arrives.
        val newIntent = MediaSelectorBuilder.from(activity)
            .setPathsKey("lynx_paths")
            .setMaxCount(maxCount)
            .enableMulti()
            .build()
        // A non-OK result code and a missing or empty path list both end in onCancel, so onSuccess
        // is reached only when at least one path came back.
        activity.launchActivityForResult(newIntent) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                onCancel()
                return@launchActivityForResult
            }
            val pathList = result.data?.getStringArrayListExtra("lynx_paths")
            if (pathList.isNullOrEmpty()) {
                onCancel()
                return@launchActivityForResult
            }

            val fileMetaList = mutableListOf<FileMetaData>()
            pathList.forEach { path ->
                val file = File(path)
                // Paths no longer on disk are skipped without notice, so the list handed to
                // onSuccess can be shorter than the selection, even empty.
                if (!file.exists()) {
                    return@forEach
                }
                // Length is divided by 1000, not 1024, and truncated: a 2,500-byte file reports
                // size 2, and anything under 1,000 bytes reports 0.
                fileMetaList.add(FileMetaData(file.absolutePath, file.length() / 1000, file.name))
            }
            onSuccess(fileMetaList)
        }
    }

    fun pickFiles(
        activity: BaseActivity,
        onSuccess: (List<FileMetaData>) -> Unit,
        onCancel: () -> Unit
    ) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        // Only a single document is requested, so only result.data.data is read below and no clip
        // data is handled.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        activity.launchActivityForResult(intent) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                onCancel()
                return@launchActivityForResult
            }
            val uriString = result.data?.data?.toString()
            if (uriString.isNullOrEmpty()) {
                onCancel()
                return@launchActivityForResult
            }
            // A URI that cannot be queried or copied ends in onCancel rather than a failure
            // callback.
            val fileMetaData = resolveFileMetaData(activity, uriString)
            if (fileMetaData == null) {
                onCancel()
            } else {
                onSuccess(listOf(fileMetaData))
            }
        }
    }

    fun resolveFileMetaData(context: Context, uriOrPath: String): FileMetaData? {
        if (uriOrPath.isEmpty()) {
            return null
        }

        if (uriOrPath.startsWith("content://")) {
            val projection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE)
            val cursor = context.contentResolver.query(Uri.parse(uriOrPath), projection, null, null, null)
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    return null
                }
                // Indexes 0 and 1 follow the projection order, DISPLAY_NAME then SIZE.
                val name = cursor.getString(0)
                if (name == null) {
                    cursor.close()
                    return null
                }
                val fileSize = cursor.getLong(1)
                // The returned path points at the cache copy, while name and size come from the
                // provider row.
                val path = copyUriToCache(context, uriOrPath)
                if (path == null) {
                    cursor.close()
                    return null
                }
                cursor.close()
                return FileMetaData(path, fileSize / 1000L, name)
            }
        } else {
            val file = File(uriOrPath)
            if (!file.exists()) {
                return null
            }
            return FileMetaData(uriOrPath, file.length() / 1000, file.name)
        }
        // Reached only when the resolver returns a null cursor.
        return null
    }

    /**
     * Any exception, including the one thrown when the resolver gives no stream, becomes a null
     * result; since runCatching is inline, the early returns inside leave this function directly.
     */
    private fun copyUriToCache(context: Context, uri: String): String? = runCatching {
        val parsedUri = Uri.parse(uri)
        val inputStream = context.contentResolver.openInputStream(parsedUri)
            ?: throw IllegalStateException()

        val fileName = getFileNameFromUri(parsedUri) ?: run {
            inputStream.close()
            return null
        }
        val outFile = File(context.cacheDir, fileName)
        // The copy is written only when the resolved file sits directly inside the cache dir; a
        // name that resolves elsewhere, for example through "..", makes the function return null.
        if (outFile.canonicalFile.parentFile != context.cacheDir.canonicalFile) {
            inputStream.close()
            return null
        }
        // An earlier copy with the same name is replaced, so two picks of same-named files share
        // one cache path.
        if (outFile.exists()) {
            outFile.delete()
        }
        outFile.createNewFile()
        inputStream.use {
            FileOutputStream(outFile).use { outStream ->
                val buffer = ByteArray(1024)
                while (true) {
                    val read = inputStream.read(buffer)
                    // read returns -1 at end of stream, which ends the loop; both streams are
                    // closed by the nested use blocks.
                    if (read > 0) {
                        outStream.write(buffer, 0, read)
                    } else {
                        break
                    }
                }
            }
        }
        // The copy is only registered for deletion at VM exit; nothing else here removes it.
        outFile.deleteOnExit()
        outFile.absolutePath
    }.getOrNull()

    private fun getFileNameFromUri(uri: Uri): String? {
        return runCatching {
            // Example: a last segment "primary:notes.txt" has no slash, so nameStart is 0 and
            // stripping "primary:" gives "notes.txt"; a null segment gives null.
            uri.lastPathSegment?.let { path ->
                val nameStart = path.lastIndexOf('/') + 1
                val fileName = path.substring(nameStart)
                if (fileName.contains("primary:")) fileName.replace("primary:", "") else fileName
            }
        }.getOrNull()
    }

    // size is given in kilobytes
    data class FileMetaData(
        val path: String,
        val size: Long,
        val name: String,
    )
}
