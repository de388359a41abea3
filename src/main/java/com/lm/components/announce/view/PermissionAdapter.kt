/*
 * Adapts a list of AnnounceInfo items to rows inflated from yxanc_item_permission, handing each
 * row the click lambda given at construction.
 */
package com.lm.components.announce.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.lm.components.announce.c.AnnounceInfo

class PermissionAdapter(private val onBtnClick: (info: AnnounceInfo) -> Unit) :
    RecyclerView.Adapter<PermissionViewHolder>() {

    private var inflater: LayoutInflater? = null
    var items: MutableList<AnnounceInfo> = mutableListOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PermissionViewHolder {
        // The inflater is created from the first parent's context and reused for later rows.
        val view = (inflater ?: LayoutInflater.from(parent.context).apply {
            inflater = this
        }).inflate(R.layout.yxanc_item_permission, parent, false)
        return PermissionViewHolder(view)
    }

    /**
     * Replaces the contents without notifying the RecyclerView; callers must trigger a refresh, as
     * AnnounceActivity does with notifyDataSetChanged.
     */
    fun setData(data: List<AnnounceInfo>) {
        items.clear()
        items.addAll(data)
    }

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val permission = items[position]
        holder.bind(permission, onBtnClick)
    }

    override fun getItemCount(): Int = items.size
}
