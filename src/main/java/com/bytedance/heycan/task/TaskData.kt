/*
 * Base holder for a task's input, progress and state, with executor and result slots that stay
 * null until assigned.
 */
package com.bytedance.heycan.task

import com.bytedance.heycan.executor.BaseTaskExecutor

/**
 * 任务数据：任务类型、数据、进度与状态，以及执行器和结果。
 */
abstract class TaskData<T:Any,R:Any>(val taskType: Int, val data: T, var progress: Int = 0, var state: TaskState = TaskState.STATE_PAUSE){

    var job: BaseTaskExecutor? = null

    var result: R? = null

    override fun toString(): String {
        return "TaskData(data: $data, progress: $progress, state: $state)"
    }

}
