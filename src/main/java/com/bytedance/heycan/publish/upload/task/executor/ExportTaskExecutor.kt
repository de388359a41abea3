/*
 * Runs one export step as a task. start skips straight to success when the output file already
 * exists; otherwise it hands the task data and output path to ExportManager, with callbacks that
 * create the exporter, report progress and finish. Once the export finishes, only the presence of
 * the output file decides success or failure. Subclasses supply the exporter and a name. cancel
 * and pause report their state first and then forward to ExportManager, which addresses the export
 * by its output path.
 */
package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.presenter.PublishPresenter
import com.bytedance.heycan.publish.export.ExportManager
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.executor.BaseTaskExecutor
import java.io.File

abstract class ExportTaskExecutor(private val taskData: TaskData, val outputPath: String, weight: Float) : BaseTaskExecutor(taskData.data.path, weight) {

    override fun start() {
        AppLogger.logWarning(name, "start: Path(${taskData.data.path})")
        if (File(outputPath).exists()) {
            onStateChanged(TaskState.STATE_SUCCESS)
        } else {
            // The exporter factory is passed as a lambda, so createExporter runs only when
            // ExportManager calls it.
            ExportManager.startExport(taskData, outputPath, {
                createExporter()
            }, {
                notifyProgress(it)
            }, {
                if (File(outputPath).exists()) {
                    onStateChanged(TaskState.STATE_SUCCESS)
                } else {
                    onStateChanged(TaskState.STATE_FAILED)
                }
            })
            onStateChanged(TaskState.STATE_PROCESSING)
        }
    }

    override fun cancel() {
        onStateChanged(TaskState.STATE_CANCEL)
        ExportManager.cancelExport(outputPath)
    }

    override fun pause() {
        onStateChanged(TaskState.STATE_PAUSE)
        ExportManager.pauseExport(outputPath)
    }

    abstract val name: String

    abstract fun createExporter(): PublishPresenter

    override fun toString() = name
}
