/*
 * Export step whose exporter is built from the configured exporter using the channel count of the
 * audio file, and which gives the base export flow a weight of 55.
 */
package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.presenter.PublishPresenter
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.util.media.AudioUtil

class AudioTrimmingTaskExecutor(
    taskData: TaskData,
    audioPath: String,
    outputPath: String
) : ExportTaskExecutor(
    taskData,
    outputPath,
    55f
) {
    /**
     * Read once when the executor is built, so createExporter always sees the count from that
     * moment.
     */
    private val channelCount = AudioUtil.getChannelCount(audioPath)

    override fun createExporter(): PublishPresenter =
        PublishConfig.exporter.withType(channelCount)

    override val name: String
        get() = "AudioTrimmingTaskExecutor"
}
