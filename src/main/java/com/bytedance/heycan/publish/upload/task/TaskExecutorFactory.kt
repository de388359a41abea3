/*
 * Chooses the real executor factory by reading the config named task_executor_factory on every
 * createExecutor call. An "impl" value of "sequence" selects MediaUploadTaskFactory; anything else
 * selects MediaUploadGraphBuilder.
 */
package com.bytedance.heycan.publish.upload.task

import com.bytedance.heycan.executor.BaseTaskExecutor
import com.bytedance.heycan.executor.ExecutorFactory
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media

object TaskExecutorFactory : ExecutorFactory<Media, PublishResult> {

    private fun selectExecutor(): ExecutorFactory<Media, PublishResult> {
        val config = PublishConfig.getConfig.invoke(PublishConfig.application, CONFIG_NAME)
        // A null config makes the safe call yield null, which falls to the else branch, as does a
        // missing or different impl value.
        return when(config?.optString("impl")) {
            "sequence" -> MediaUploadTaskFactory
            else -> MediaUploadGraphBuilder
        }
    }

    override fun createExecutor(taskData: com.bytedance.heycan.task.TaskData<Media, PublishResult>): BaseTaskExecutor? {
        // Selection repeats per task, so a config change applies to the next executor created.
        return selectExecutor().createExecutor(taskData)
    }

    private const val CONFIG_NAME = "task_executor_factory"
}
