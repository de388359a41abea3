/*
 * Feeds a search suggestion list that can start with a row for the typed keyword. updateLabels
 * puts a hidden LabelInfo built from keyword at the front when keyword is non-empty and
 * showNewLabel is true. getItemViewType turns isHidden into the keyword row type and anything else
 * into a suggestion row. Suggestion rows report a show event once per value and a click event on
 * each tap, both with position "search". The keyword row only passes the current keyword to
 * onNewClick.
 */
package com.bytedance.heycan.publish.label.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.publish.label.model.LabelInfo
import com.bytedance.heycan.util.report.ReportManager

class SearchLabelAdapter(val owner: LifecycleOwner? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onNewClick: ((View, String) -> Unit)? = null
    var onThinkClick: ((View, String) -> Unit)? = null
    var labels = listOf<LabelInfo>()
    var keyword = ""
    var showNewLabel = true
    /**
     * View type ids are 0 for the keyword row and 1 for suggestion rows; onCreateViewHolder treats
     * any id other than newType as a suggestion.
     */
    private var newType = 0
    private val thinkType = 1
    private val reportedNames = hashSetOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            newType -> NewViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_label_new, parent, false)
            )
            else -> ThinkViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_label_think, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ThinkViewHolder -> {
                val labelInfo = labels[position]
                holder.textView.text = labelInfo.value
                if (!reportedNames.contains(labelInfo.value)) {
                    ReportManager.reportEventWithData(
                        "material_hashtag_show",
                        mapOf(
                            "hashtag_name" to labelInfo.value,
                            "rank" to position,
                            "position" to "search",
                            "is_algorithm" to "0"
                        ),
                        owner ?: holder.itemView.context as FragmentActivity
                    )
                    reportedNames.add(labelInfo.value)
                }
            }
            is NewViewHolder -> {
                // Shows the current keyword rather than the entry's value, so updateKeyword alone
                // changes this row's text once it rebinds.
                holder.textView.text = keyword
            }
        }
    }

    override fun getItemCount() = labels.size

    override fun getItemViewType(position: Int): Int {
        return if (labels[position].isHidden) newType else thinkType
    }

    /**
     * Inserts into the caller's own list. With keyword "cat" and data [a, b], labels becomes [cat,
     * a, b], and "a" is then reported at rank 1. Changes to keyword or showNewLabel take effect on
     * the next call.
     */
    fun updateLabels(data: MutableList<LabelInfo>) {
        // Prepend the typed keyword as a "new label" entry
        if (keyword.isNotEmpty() && this.showNewLabel) {
            val showLabel = LabelInfo(keyword, true)
            showLabel.isHidden = true
            data.add(0, showLabel)
            this.labels = data
        } else {
            this.labels = data
        }
        notifyDataSetChanged()
    }

    fun updateKeyword(keyword: String?) {
        // A null keyword becomes empty, which stops the next updateLabels from adding a keyword
        // row; the current list is left as it is.
        this.keyword = keyword ?: ""
        notifyDataSetChanged()
    }

    inner class ThinkViewHolder(contentview: View) : RecyclerView.ViewHolder(contentview) {
        var textView: TextView = contentview.findViewById<TextView>(R.id.tv_think)!!

        init {
            textView.setOnClickListener {
                // Taps send a click event every time and are not added to reportedNames.
                val label = labels[layoutPosition]
                onThinkClick?.invoke(it, label.value)
                ReportManager.reportEventWithData(
                    "material_hashtag_click",
                    mapOf(
                        "hashtag_name" to label.value,
                        "rank" to layoutPosition,
                        "position" to "search",
                        "is_algorithm" to "0"
                    ),
                    owner ?: it.context as FragmentActivity
                )
            }
        }
    }

    inner class NewViewHolder(contentview: View) : RecyclerView.ViewHolder(contentview) {
        var textView: TextView = contentview.findViewById<TextView>(R.id.tv_new)!!

        init {
            contentview.setOnClickListener {
                onNewClick?.invoke(it, keyword)
            }
        }
    }
}
