package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.presenter.PublishPresenter
import com.bytedance.heycan.publish.upload.task.TaskData

/**
 * toGif and mode are passed through unchanged to the presenter, which decides what they mean.
 */
class StickerEditTaskExecutor(
    private val toGif: Boolean,
    private val mode: Int,
    taskData: TaskData,
    outputPath: String
) : ExportTaskExecutor(
    taskData,
    outputPath,
    50f
) {
    override fun createExporter(): PublishPresenter =
        PublishConfig.exporter.withClip(toGif, mode)

    override val name: String
        get() = "StickerEditTaskExecutor"
}
