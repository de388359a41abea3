/*
 * Downloads a template zip through an injected downloader function into the app's files directory,
 * then extracts it into unzipPath and reports the result through two callbacks. The listener
 * passed to the downloader drives the whole flow: on success it unzips and logs timings, and both
 * a failed download and a failed unzip end in onFail.
 */
package com.bytedance.heycan.editor.text

import com.bytedance.heycan.editor.effect.DownloadProgressListener
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.g.Logger2
import java.io.File

class TemplateFetcher(private val downloader: (
        url: String,
        filePath: String,
        fileName: String,
        md5: String?,
        forceUpdate: Boolean,
        extra: Map<String, String>?,
        listener: DownloadProgressListener
) -> Unit,
                      val unzipPath: String
) {

    companion object {
        const val TAG = "DefaultTextTemplateFetcher"
    }

    fun fetch(onSuccess: () -> Unit, onFail: (failMessage: String) -> Unit) {
        val timeStart = System.currentTimeMillis()
        val savePath = EditorConfig.application.filesDir.absolutePath
        // md5 is null, forceUpdate is false and extra is null, and the file is saved as
        // tmp_template.zip under savePath.
        downloader.invoke(
                "https://cdn.example/static-resource/default_template.zip",
                savePath,
                "tmp_template.zip",
                null,
                false,
                null,
                object : DownloadProgressListener {
                    override fun onSuccess() {
                        val networkCost = System.currentTimeMillis() - timeStart
                        // Must match the directory and file name passed to the downloader above;
                        // the zip is deleted only when extraction succeeds.
                        val dlPath = "$savePath${File.separator}tmp_template.zip"
                        val isSuccess = ZipUtils.unzipFile(dlPath, unzipPath, true)
                        val costTime = System.currentTimeMillis() - timeStart
                        // Both costs count from timeStart: if onSuccess runs at 800 ms and
                        // unzipping ends at 1000 ms, networkCost is 800, costTime is 1000 and
                        // unzipCost is 200.
                        val unzipCost = costTime - networkCost
                        Logger2.info(TAG, "onSuccess: cost = ${costTime}ms, networkCost = ${networkCost}ms, unzipCost = ${unzipCost}ms")
                        if (isSuccess) {
                            onSuccess.invoke()
                        } else {
                            onFail.invoke("unZip fail")
                        }
                    }

                    override fun onFail(failMsg: String) {
                        Logger2.info(TAG, "onFail, msg = $failMsg")
                        onFail.invoke(failMsg)
                    }

                    override fun onProgress(progress: Int) {
                        Logger2.debug(TAG, "onProgress: progress = $progress")
                    }
                }
        )
    }
}
