/*
 * Row with a retry button: a tap hands the bound task to PublishTaskManager.retryTask and reports
 * a single-material retry event tied to the lifecycle owner. The checkbox is looked up by id and
 * passed to the base class, so selection and the show/hide animation work as in other selectable
 * rows.
 */
package com.bytedance.heycan.publish.upload.status

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.report.ReportManager
import com.google.android.material.button.MaterialButton

class PublishRetryViewHolder(
    parent: View,
    lifecycleOwner: LifecycleOwner,
    itemView: View,
    expanded: LiveData<Boolean>,
    publishTaskManager: PublishTaskManager,
    checkBoxShow: LiveData<Boolean>,
    showCheckBoxEvent: SingleLiveEvent<Boolean>
) : PublishItemViewHolder(
    parent,
    itemView,
    expanded,
    itemView.findViewById(R.id.checkBox),
    checkBoxShow,
    showCheckBoxEvent,
    lifecycleOwner
) {

    private val retryButton = itemView.findViewById<MaterialButton>(R.id.publish_button)!!

    init {
        retryButton.setOnClickListener {
            // Without a bound task, the tap neither retries nor reports.
            currentTask?.let {
                publishTaskManager.retryTask(it)
                ReportManager.reportEventWithData(
                    "retry_button_click",
                    mapOf(
                        "material_cnt" to 1,
                        "button_type" to "retry_single",
                    ),
                    owner = lifecycleOwner
                )
            }
        }
    }
}
