package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.presenter.PublishPresenter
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
    override fun createExporter(): PublishPresenter =
        PublishConfig.exporter.withClip(enabled, mode)

    override val name: String
        get() = "StickerEditTaskExecutor"
}
