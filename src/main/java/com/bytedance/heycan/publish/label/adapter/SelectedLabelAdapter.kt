/*
 * Shows labels that are already chosen as selected buttons, bold when the label's isSelected is
 * set, and treats a tap as removing that label. updateLabels swaps in a new list and redraws
 * everything. Each tap hands the label to onItemClick and reports a cancel event under the Display
 * position.
 */
package com.bytedance.heycan.publish.label.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.label.model.LabelInfo
import com.bytedance.heycan.util.report.ReportManager
import com.google.android.material.button.MaterialButton

class SelectedLabelAdapter : RecyclerView.Adapter<SelectedLabelAdapter.SelectedLabelViewHolder>() {

    override fun onBindViewHolder(holder: SelectedLabelViewHolder, position: Int) {
        with(holder) {
            val labelInfo = labels[position]
            labelView.text = labelInfo.value
            labelView.typeface = Typeface.defaultFromStyle(if (labelInfo.isSelected) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    var labels: List<LabelInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedLabelViewHolder {
        return SelectedLabelViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_label_setting, parent, false) as MaterialButton
        )
    }

    /**
     * Read at tap time, so it can be set after the holders exist.
     */
    var onItemClick: ((View, LabelInfo) -> Unit)? = null

    fun updateLabels(data: List<LabelInfo>) {
        this.labels = data
        notifyDataSetChanged()
    }

    override fun getItemCount() = labels.size

    inner class SelectedLabelViewHolder(labelView: MaterialButton) :
        LabelAdapter.BaseLabelViewHolder(labelView) {
        init {
            // Every button is marked selected once, when it is created; binding never clears that
            // state.
            labelView.isSelected = true
            labelView.setOnClickListener {
                val label = labels[layoutPosition]
                onItemClick?.invoke(it, label)
                // There is no owner here, so the button's context must be a FragmentActivity; the
                // event is always a cancel, whatever the button's state.
                ReportManager.reportEventWithData(
                    "material_hashtag_cancel",
                    mapOf(
                        "hashtag_name" to label.value,
                        "rank" to layoutPosition,
                        "position" to ReportPosition.Display.value,
                        "is_algorithm" to if (label.isNew) "1" else "0"
                    ),
                    it.context as FragmentActivity
                )
            }
        }
    }
}
