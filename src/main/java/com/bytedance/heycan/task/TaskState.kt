/*
 * Lifecycle states that executors report and TaskManager reacts to.
 */
package com.bytedance.heycan.task

enum class TaskState {
    STATE_IDLE,
    STATE_PROCESSING,
    STATE_PAUSE,
    STATE_SUCCESS,
    STATE_FAILED,
    STATE_CANCEL
}
