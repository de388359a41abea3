/*
 * Streams a downloaded body to disk and hashes it in the same pass, so the md5 is known without
 * reading the file again. A download that throws or fails the check leaves the file at filePath
 * untouched, because the target is only replaced after both are done.
 */
package com.ss.ugc.effectplatform.task.pipeline

import com.ss.ugc.effectplatform.network.http.NetResponse
import core.base.chain.IEditor
import java.io.File
import java.security.MessageDigest

/**
 * Writes a downloaded body to filePath through a temporary file in dir, telling the listener the
 * progress in percent, and keeps it only when its md5 matches the expected one (when one is given).
 * Gives the path written.
 */
class Md5Verifier(
    private val dir: String,
    private val filePath: String,
    private val listener: TaskListener,
    private val md5: String?
) : IEditor<NetResponse, String> {
    override fun process(t: NetResponse): String {
        File(dir).mkdirs()
        val temp = File(dir, File(filePath).name + ".download")
        val digest = MessageDigest.getInstance("MD5")
        val total = t.contentLength
        var written = 0L
        // Starts at -1 so the first chunk always reports, even at 0 percent.
        var lastPercent = -1
        t.body.use { input ->
            temp.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    digest.update(buffer, 0, read)
                    written += read
                    if (total > 0) {
                        // For example, 4096 of 10000 bytes gives 40, and later chunks that stay at
                        // 40 send nothing.
                        val percent = (written * 100 / total).toInt()
                        if (percent != lastPercent) {
                            lastPercent = percent
                            listener.onProgress(percent, total)
                        }
                    }
                }
            }
        }
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        // A null or blank expected md5 skips the check. The comparison ignores case because the
        // computed hex is lowercase.
        if (!md5.isNullOrBlank() && !md5.equals(actual, ignoreCase = true)) {
            temp.delete()
            throw IllegalStateException("md5 mismatch: expected $md5, got $actual")
        }
        val target = File(filePath)
        target.parentFile?.mkdirs()
        target.delete()
        // renameTo can fail, for example across file systems, so the code falls back to copying
        // and deleting.
        if (!temp.renameTo(target)) {
            temp.copyTo(target, overwrite = true)
            temp.delete()
        }
        return target.path
    }
}
