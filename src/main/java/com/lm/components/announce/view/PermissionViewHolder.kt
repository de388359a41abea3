/*
 * Holds the views of one announcement row and fills them from an AnnounceInfo, forwarding row taps
 * to the supplied callback.
 */
package com.lm.components.announce.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.lm.components.announce.c.AnnounceInfo

class PermissionViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Views are looked up once per holder; the non-null assertions make a layout missing any of
     * these ids fail as soon as the holder is created.
     */
    private val itemLayout: ConstraintLayout = view.findViewById(R.id.cl_item)!!
    private val contentText: TextView = view.findViewById(R.id.tv_content)!!
    private val subContentText: TextView = view.findViewById(R.id.tv_sub_content)!!
    private val rightText: TextView = view.findViewById(R.id.tv_right)!!

    fun bind(data: AnnounceInfo, onBtnClick: (permission: AnnounceInfo) -> Unit) {
        val context = itemView.context
        bindTexts(context, data.content, data.subContent, data.shown)

        // Set on every bind so a recycled holder reports the item it currently shows, not an
        // earlier one.
        itemLayout.setOnClickListener {
            onBtnClick(data)
        }
    }

    private fun bindTexts(context: Context, content: String, subContent: String, shown: Boolean) {
        this.contentText.text = content
        this.subContentText.text = subContent
        this.rightText.text = context.getString(
            if (shown) R.string.has_started else R.string.settings
        )
    }
}
