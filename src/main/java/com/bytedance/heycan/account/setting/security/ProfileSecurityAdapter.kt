/*
 * Shows the bindable apps as a RecyclerView list, with one data-bound row per entry of items. Each
 * bind sets both click listeners again on the recycled row, so they capture the item now at that
 * position. A tap does nothing while its callback is unset. markBound and markUnbound change the
 * first entry with a matching app id in place and redraw only that row.
 */
package com.bytedance.heycan.account.setting.security

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.account.binding.AppBindItemBinding
import com.bytedance.heycan.account.setting.security.model.SecurityAccountItem

/**
 * The bindable apps: the bind button calls onItemClick, the bound state button onUnbindClick
 * with the app id and title.
 */
class ProfileSecurityAdapter : RecyclerView.Adapter<ProfileSecurityAdapter.Holder>() {
    val items = mutableListOf<SecurityAccountItem>()
    var onItemClick: ((SecurityAccountItem) -> Unit)? = null
    var onUnbindClick: ((Int, String) -> Unit)? = null

    class Holder(val binding: AppBindItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.adapter_app_bind_item_layout, parent, false)
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.setItem(item)
        // Applies the item to the views at once, so the row shows it before it is drawn rather
        // than after a deferred rebind.
        holder.binding.executePendingBindings()
        holder.binding.btnAction.setOnClickListener { onItemClick?.invoke(item) }
        holder.binding.tvUserState.setOnClickListener { onUnbindClick?.invoke(item.appId, item.getTitle()) }
    }

    fun markBound(appId: Int, uid: String) = update(appId) {
        it.bound = true
        it.boundName = uid
    }

    fun markUnbound(appId: Int) = update(appId) {
        it.bound = false
        it.boundName = null
    }

    /**
     * An app id that is not in the list changes nothing and triggers no redraw.
     */
    private fun update(appId: Int, change: (SecurityAccountItem) -> Unit) {
        val index = items.indexOfFirst { it.appId == appId }
        if (index >= 0) {
            change(items[index])
            notifyItemChanged(index)
        }
    }
}
