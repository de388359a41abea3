/*
 * Contract for building an executor from task data; it may return null.
 */
package com.bytedance.heycan.executor

import com.bytedance.heycan.task.TaskData

interface ExecutorFactory<T : Any, R : Any> {
    fun createExecutor(taskData: TaskData<T, R>): BaseTaskExecutor?
}
