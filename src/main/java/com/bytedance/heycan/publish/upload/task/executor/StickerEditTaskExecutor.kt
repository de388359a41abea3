package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.api.PublishModule
import com.bytedance.heycan.publish.api.codec.IExportController
import com.bytedance.heycan.publish.upload.task.TaskData

/**
 * enabled and mode are passed through unchanged to the presenter, which decides what they mean.
 */
class StickerEditTaskExecutor(
    private val enabled: Boolean,
    private val mode: Int,
    taskData: TaskData,
    outputPath: String
) : ExportTaskExecutor(
    taskData,
    outputPath,
    50f
) {
    override fun createExporter(): IExportController =
        PublishModule.exporter.createPresenter(enabled, mode)

    override val name: String
        get() = "StickerEditTaskExecutor"
}
