/*
 * Tracks exports keyed by output path, holding one PublishPresenter per path. startExport either
 * reports an existing file at once, reattaches callbacks to a running export, or starts a new
 * export into a temporary file that is renamed when done. Completion runs through
 * PublishConfig.immediateRunner, which reports the path and drops the entry.
 */
package com.bytedance.heycan.publish.export

import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.presenter.PublishPresenter
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.upload.task.TaskData
import java.io.File

object ExportManager {

    private class ExportCallbacks(val progressListener: ((Int) -> Unit)?, val onResult: (String) -> Unit)

    private class ExportTask(val controller: PublishPresenter, var callback: ExportCallbacks)

    private val runningExports: HashMap<String, ExportTask> = HashMap()

    /**
     * Returns true only when the output file already exists and onResult was called synchronously.
     * Otherwise the result arrives later through the callbacks.
     */
    fun startExport(
        taskData: TaskData,
        outputPath: String,
        exportGetter: () -> PublishPresenter,
        onProgress: ((Int) -> Unit)?,
        onResult: (String) -> Unit,
    ): Boolean {
        /**
         * Writing to a separate temp path means outputPath exists only after the final rename. The
         * existence check below relies on this.
         */
        val tempPath = "$outputPath.tmp"
        AppLogger.log("ExportManager", "export: tempPath = $tempPath")
        val file = File(outputPath)
        if (file.exists()) {
            onProgress?.invoke(100)
            onResult(outputPath)
            return true
        }
        // An export to this path is already running: attach the new callbacks and resume it
        if (runningExports.contains(outputPath)) {
            (runningExports[outputPath] as ExportTask).callback = ExportCallbacks(onProgress, onResult)
            resumeExport(outputPath)
            return false
        }
        val controller = exportGetter()
        runningExports[outputPath] = ExportTask(controller, ExportCallbacks(onProgress, onResult))
        AppLogger.log("ExportManager", "export: controller is $controller")
        controller.publish(
            taskData.data.path,
            tempPath,
            taskData.data.metadata,
            {
                AppLogger.logWarning("ExportManager", "($taskData) progress = $it")
                // Callbacks are looked up on each event, so callbacks swapped in by a later
                // startExport for the same path receive the progress.
                runningExports[outputPath]?.callback?.progressListener?.invoke(it)
            },
            { done ->
                File(tempPath).renameTo(File(outputPath))
                PublishConfig.immediateRunner.invoke {
                    runningExports[outputPath]?.callback?.onResult?.invoke(outputPath)
                    runningExports.remove(outputPath)
                }
            },
        )
        return false
    }

    fun pauseExport(outputPath: String) {
        runningExports[outputPath]?.controller?.pause()
    }

    private fun resumeExport(outputPath: String) {
        runningExports[outputPath]?.controller?.resume()
    }

    fun cancelExport(outputPath: String) {
        // If the presenter still reports completion after this, the lookup finds no entry and
        // onResult is not called.
        runningExports.remove(outputPath)?.controller?.cancel()
    }
}
