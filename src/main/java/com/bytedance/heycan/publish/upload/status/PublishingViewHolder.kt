/*
 * Row for tasks that are idle, processing or paused. It registers with PublishTaskManager only
 * while attached to a window, and updates progress and the button icon for events that match the
 * bound task. bind sets both from the task's current values, and the button pauses or restarts the
 * task. Other states throw in bind, are ignored in onStateChanged and are logged on tap.
 */
package com.bytedance.heycan.publish.upload.status

import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.upload.task.PublishResult
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.TaskListener
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.report.ReportManager
import com.google.android.material.button.MaterialButton

/**
 * Description: 可打断发布的可发布item - 正在发布素材、等待发布和暂停状态
 *
 */
class PublishingViewHolder(
    parent: View,
    lifecycleOwner: LifecycleOwner,
    checkBoxShow: LiveData<Boolean>,
    showCheckBoxEvent: SingleLiveEvent<Boolean>,
    itemView: View,
    expanded: LiveData<Boolean>,
    publishTaskManager: PublishTaskManager
) : PublishItemViewHolder(
    parent,
    itemView,
    expanded,
    itemView.findViewById(R.id.checkBox),
    checkBoxShow,
    showCheckBoxEvent,
    lifecycleOwner
), TaskListener<Media, PublishResult, TaskData> {

    private val progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)!!
    private val actionButton = itemView.findViewById<MaterialButton>(R.id.publish_button)!!

    /**
     * Any state besides idle, processing or pause throws, so only tasks in those states may be
     * bound here.
     */
    override fun bind(taskData: TaskData) {
        super.bind(taskData)
        when (taskData.state) {
            TaskState.STATE_IDLE, TaskState.STATE_PROCESSING -> actionButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_upload_pause,
                0,
                0,
                0
            )
            TaskState.STATE_PAUSE -> actionButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_publish,
                0,
                0,
                0
            )
            else -> throw RuntimeException("PublishingViewHolder.onBindView: state = ${taskData.state} is not valid.")
        }
        progressBar.progress = taskData.progress
    }

    override fun onProgressChanged(taskData: TaskData, progress: Int) {
        // Events for any task other than the bound one are dropped, which keeps recycled rows from
        // showing another task's progress.
        if (currentTask == taskData) {
            progressBar.progress = progress
        }
    }

    override fun onStateChanged(taskData: TaskData, state: TaskState) {
        if (currentTask == taskData) {
            // The icon comes from the task's own state field, in the same mapping as bind.
            when (taskData.state) {
                TaskState.STATE_IDLE, TaskState.STATE_PROCESSING -> actionButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_upload_pause,
                    0,
                    0,
                    0
                )
                TaskState.STATE_PAUSE -> actionButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_publish,
                    0,
                    0,
                    0
                )
                else -> {
                }
            }
        }
    }

    companion object {
        private const val TAG = "PublishingViewHolder"
    }

    /**
     * Tying registration to attach and detach means only on-screen rows receive manager callbacks,
     * and detached holders are removed from the listener list.
     */
    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                publishTaskManager.addListener(this@PublishingViewHolder)
            }

            override fun onViewDetachedFromWindow(v: View) {
                publishTaskManager.removeListener(this@PublishingViewHolder)
            }
        })
        // Toggles the bound task. While idle or processing, it is paused and reported as a pause.
        // While paused, it is started and reported as a continue. The icon set in bind and
        // onStateChanged shows which action the next tap takes.
        actionButton.setOnClickListener {
            currentTask?.let {
                when (it.state) {
                    TaskState.STATE_IDLE, TaskState.STATE_PROCESSING -> {
                        publishTaskManager.pauseTask(it)
                        ReportManager.reportEventWithData(
                            "pause_button_click",
                            mapOf(
                                "material_cnt" to 1,
                                "button_type" to "pause_single"
                            ),
                            owner = lifecycleOwner
                        )
                    }
                    TaskState.STATE_PAUSE -> {
                        publishTaskManager.startTask(it)
                        ReportManager.reportEventWithData(
                            "continue_button_click",
                            mapOf(
                                "material_cnt" to 1,
                                "button_type" to "continue_single"
                            ),
                            owner = lifecycleOwner
                        )
                    }
                    else -> {
                        // A tap in an unexpected state is only logged, unlike bind, which throws.
                        AppLogger.logError(
                            TAG,
                            "PublishingViewHolder.onBindView: state = ${it.state} is not valid."
                        )
                    }
                }
            }
        }
    }
}
