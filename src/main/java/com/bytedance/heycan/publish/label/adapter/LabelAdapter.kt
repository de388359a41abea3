/*
 * Binds label buttons into a RecyclerView and reports hashtag analytics for them. onBindViewHolder
 * sets each button's text, selected state and bold typeface from the current labels list. For the
 * Recommend and RecentUse modules it also sends one show event per label value. A click toggles
 * the button's selection, hands the label to onItemClick, and reports a click or cancel event.
 * Both update methods replace the whole list and redraw every row.
 */
package com.bytedance.heycan.publish.label.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.label.model.LabelInfo
import com.bytedance.heycan.util.report.ReportManager
import com.google.android.material.button.MaterialButton

class LabelAdapter(
    dataList: List<LabelInfo>,
    val moduleName: ReportPosition,
    val owner: LifecycleOwner? = null
) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {

    /**
     * Replaced wholesale by updateLabels or updateLabelNames; bind and click positions index into
     * whichever list is current at that moment.
     */
    var labels = dataList
    // Labels whose show event has already been reported
    val reportedNames = hashSetOf<String>()

    /**
     * Must be set before view holders are created, because each holder checks it only once in its
     * init and stays disabled if it is null then.
     */
    var onItemClick: ((View, LabelInfo) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        return LabelViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_label_setting, parent, false) as MaterialButton
        )
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        with(holder) {
            val labelInfo = labels[position]
            labelView.isSelected = labelInfo.isSelected
            labelView.text = labelInfo.value
            labelView.typeface = Typeface.defaultFromStyle(if (labelInfo.isSelected) Typeface.BOLD else Typeface.NORMAL)
            // Shows are reported only for Recommend and RecentUse, and only the first time a label
            // value is bound, so scrolling a row back into view sends nothing new.
            if (!reportedNames.contains(labelInfo.value) &&
                (moduleName == ReportPosition.Recommend || moduleName == ReportPosition.RecentUse)
            ) {
                // Without an owner, the item's context must be a FragmentActivity.
                ReportManager.reportEventWithData(
                    "material_hashtag_show",
                    mapOf(
                        "hashtag_name" to labelInfo.value,
                        "rank" to position,
                        "position" to moduleName.value,
                        "is_algorithm" to if (labelInfo.isNew) "1" else "0"
                    ),
                    owner ?: itemView.context as FragmentActivity
                )
                reportedNames.add(labelInfo.value)
            }
        }
    }

    fun updateLabels(data: List<LabelInfo>) {
        this.labels = data
        notifyDataSetChanged()
    }

    fun updateLabelNames(data: List<String>) {
        this.labels = data.map { LabelInfo(it, false) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = labels.size

    inner class LabelViewHolder(labelView: MaterialButton) : BaseLabelViewHolder(labelView) {
        init {
            labelView.icon = null
            if (onItemClick == null) {
                labelView.isEnabled = false
            } else {
                labelView.setOnClickListener {
                    // The view's selection flips before the callback and the report, so both see
                    // the new state; a selected button sends a click event, an unselected one
                    // sends a cancel.
                    it.isSelected = !it.isSelected
                    val label = labels[layoutPosition]
                    onItemClick?.invoke(it, label)
                    ReportManager.reportEventWithData(
                        if (it.isSelected) "material_hashtag_click" else "material_hashtag_cancel",
                        mapOf(
                            "hashtag_name" to label.value,
                            "rank" to layoutPosition,
                            "position" to moduleName.value,
                            "is_algorithm" to if (label.isNew) "1" else "0"
                        ),
                        owner ?: it.context as FragmentActivity
                    )
                    // A clicked label also counts as reported, so a later bind of the same value
                    // sends no show event.
                    reportedNames.add(label.value)
                }
            }
        }
    }

    abstract class BaseLabelViewHolder(val labelView: MaterialButton) :
        RecyclerView.ViewHolder(labelView)
}
