/*
 * Extracts zip archives from assets or from files into a directory, using one shared streaming
 * routine that writes each entry and returns success as a Boolean. Each entry's resolved path is
 * checked against the target directory, and any IOException, including a failed check, stops
 * extraction and returns false, leaving entries already written in place.
 */
package com.bytedance.heycan.editor.text

import android.content.Context
import com.bytedance.heycan.editor.g.Logger2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object ZipUtils {
    fun copyAssetZip(context: Context, zipFileString: String, outPathString: String) {
        //判断下这个路径是否已存在且非空
        if (File(outPathString).exists() and (File(outPathString).listFiles()?.isNotEmpty() == true)) {
            return
        }
        val inputStream = context.assets.open(zipFileString)
        if (!unzipStream(inputStream, outPathString)) {
            // Removing a partial result stops the check above from treating it as complete on the
            // next call.
            File(outPathString).deleteRecursively()
        }
    }

    fun unzipFile(filePath: String, unzipPath: String, deleteOriginFile: Boolean) = unzipFile(File(filePath), unzipPath, deleteOriginFile)

    fun unzipFile(file: File, unzipPath: String, deleteOriginFile: Boolean): Boolean {
        if (file.exists().not()) return false
        val isSuccess = unzipStream(file.inputStream(), unzipPath)
        if (isSuccess && deleteOriginFile) {
            file.delete()
        }
        return isSuccess
    }

    private fun unzipStream(inputStream: InputStream, outputPath: String): Boolean {
        val zis = ZipInputStream(inputStream)
        try {
            val basePath = File(outputPath).canonicalPath
            var ze: ZipEntry? = zis.nextEntry
            while (ze != null) {
                val fileName = ze!!.name
                if (ze!!.isDirectory) {
                    // Directory entry names end with a separator, so the last character is dropped
                    // before the path is built.
                    val dir = File(outputPath + File.separator + fileName.substring(0, fileName.length - 1))
                    ensureInside(basePath, dir, fileName)
                    dir.mkdirs()
                } else {
                    val file = File(outputPath + ze!!.name)
                    ensureInside(basePath, file, fileName)
                    val parentFile = file.parentFile
                    parentFile?.mkdirs()
                    FileOutputStream(file).use { fos ->
                        val buffer = ByteArray(4096)
                        var len = zis.read(buffer)
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file gets only its own bytes.
                        while (len != -1) {
                            fos.write(buffer, 0, len)
                            len = zis.read(buffer)
                        }
                    }

                }
                ze = zis.nextEntry
            }
        } catch (e: IOException) {
            Logger2.error("FileUtils", "unZipByInputStream: outputPath = $outputPath, message = ${e.message}", e)
            return false
        } finally {
            zis.close()
        }
        return true
    }

    private fun ensureInside(basePath: String, target: File, entryName: String) {
        val targetPath = target.canonicalPath
        // With base /data/files/DefaultEffect, the entry ../x resolves to /data/files/x and is
        // rejected; adding the separator also rejects a sibling such as
        // /data/files/DefaultEffect2.
        if (targetPath != basePath && !targetPath.startsWith(basePath + File.separator)) {
            throw IOException("zip entry is outside of the target dir: $entryName")
        }
    }
}
