/*
 * Callbacks that TaskManager invokes when a task's state or progress changes.
 */
package com.bytedance.heycan.task

interface TaskListener<T : Any, R : Any, TD: TaskData<T, R>> {

    fun onStateChanged(taskData: TD, currentState: TaskState)

    fun onProgressChanged(taskData: TD, progress: Int)

}
