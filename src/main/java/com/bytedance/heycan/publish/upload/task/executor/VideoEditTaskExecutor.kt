package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.api.PublishModule
import com.bytedance.heycan.publish.presenter.PublishPresenter
import com.bytedance.heycan.publish.upload.task.TaskData

/**
 * Exports the edited video with the module's exporter. It passes weight 100f to the base executor.
 */
class VideoEditTaskExecutor(
    taskData: TaskData,
    outputPath: String
) : BaseTaskExecutor(
    taskData = taskData,
    outputPath = outputPath,
    weight = 100f
) {
    companion object {
        private const val TAG = "VideoEditTaskExecutor"
    }

    override fun getName(): String = TAG

    override fun createPresenter(): PublishPresenter {
        return PublishModule.exporter.createExporter()
    }
}
