/*
 * Sets up the parent ExportTaskExecutor with the task data, the output path and a weight of 100.
 * It names the task by its tag and supplies the exporter from
 * PublishConfig.exporter.withDefaults().
 */
package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.presenter.PublishPresenter
import com.bytedance.heycan.publish.upload.task.TaskData

class VideoEditTaskExecutor(
    taskData: TaskData,
    outputPath: String
) : ExportTaskExecutor(
    taskData = taskData,
    outputPath = outputPath,
    weight = 100f
) {
    companion object {
        private const val TAG = "VideoEditTaskExecutor"
    }

    override val name: String = TAG

    override fun createExporter(): PublishPresenter {
        return PublishConfig.exporter.withDefaults()
    }
}
