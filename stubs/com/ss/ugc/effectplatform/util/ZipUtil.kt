// Stands in for the effect SDK's zip helper: unpacks an archive into a folder, false on failure.
package com.ss.ugc.effectplatform.util

import java.io.File
import java.util.zip.ZipFile

object ZipUtil {
    fun unzip(zipPath: String, targetDir: String): Boolean = try {
        val target = File(targetDir).canonicalFile
        target.mkdirs()
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val out = File(target, entry.name).canonicalFile
                // an entry may not leave the target folder
                if (!out.path.startsWith(target.path)) return false
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
        true
    } catch (e: Exception) {
        false
    }
}
