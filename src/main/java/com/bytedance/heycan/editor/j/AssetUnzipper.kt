package com.bytedance.heycan.editor.j

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipFile

object AssetUnzipper {
    /**
     * Copies the asset to dest/filename. dest must already exist. Any exception is printed and
     * false is returned.
     */
    fun copyAsset(context: Context, filename: String, dest: String): Boolean {
        val assetManager = context.getAssets()
        val `in`: InputStream
        val out: OutputStream
        try {
            `in` = assetManager.open(filename)
            val newFileName = dest + "/" + filename
            out = FileOutputStream(newFileName)
            val buffer = ByteArray(1024)
            var read: Int
            while (true) {
                read = `in`.read(buffer)
                if (read == -1) {
                    break
                }
                out.write(buffer, 0, read)
            }
            `in`.close()
            out.flush()
            out.close()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun unzip(fileName: String, path: String) {
        var input: InputStream? = null
        var archive: ZipFile? = null
        try {
            archive = ZipFile(File(fileName))
            val entries = archive.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                if (entry.isDirectory) {
                    continue
                }
                // path is joined without a separator, so it must end with one. unzipAsset passes
                // it that way.
                val target = File(path + entry.name)
                // Entries that resolve outside path, such as names containing ../, are skipped.
                if (!isInsideDir(File(path), target)) {
                    continue
                }
                input = archive.getInputStream(entry)
                // Parent directories are created here because directory entries are skipped above.
                target.parentFile?.mkdirs()
                FileOutputStream(target).use { output ->
                    val buffer = ByteArray(4096)
                    var count = input!!.read(buffer)
                    while (count != -1) {
                        output.write(buffer, 0, count)
                        count = input!!.read(buffer)
                    }
                }
            }
            archive.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                archive?.close()
            } catch (e: Exception) {
            }

        }
    }

    private fun isInsideDir(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        // The separator suffix keeps a sibling such as /data/out2 from matching the base
        // /data/out.
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Extracts assets/fileName.zip into absolutePath/fileName and returns that directory. Copy or
     * extraction failures are not reported to the caller.
     */
    fun unzipAsset(context: Context, absolutePath: String, fileName: String): String {
        copyAsset(context, "$fileName.zip", absolutePath)
        unzip("$absolutePath/$fileName.zip", "$absolutePath/$fileName/")
        return "$absolutePath/$fileName"
    }
}
