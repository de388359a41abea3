/*
 * Export step whose exporter is built from the configured exporter with the separate video and
 * audio paths, and which gives the base export flow a weight of 30.
 */
package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.presenter.PublishPresenter
import com.bytedance.heycan.publish.upload.task.TaskData

class MergeVideoTaskExecutor(
    taskData: TaskData,
    private val videoPath: String,
    private val audioPath: String,
    outputPath: String
) : ExportTaskExecutor(
    taskData,
    outputPath,
    30f
) {
    override fun createExporter(): PublishPresenter =
        PublishConfig.exporter.withTitles(videoPath, audioPath)

    override val name: String
        get() = "MergeVideoTaskExecutor"
}
