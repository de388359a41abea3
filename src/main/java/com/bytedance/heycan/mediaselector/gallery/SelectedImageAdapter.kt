/*
 * Shows the currently selected media as a strip of thumbnails, each with a delete control. Items
 * come in through setItems, which does not notify, so the caller must trigger a redraw afterwards.
 * Delete and item clicks report only the adapter position to onDeleteClick and onItemClick; the
 * owner maps that position back to its media.
 */
package com.bytedance.heycan.mediaselector.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.media.Media

class SelectedImageAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Media> = ArrayList()
    var onDeleteClick: ((Int) -> Unit)? = null
    var onItemClick: ((View, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SelectedViewHolder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): SelectedViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_selected_iamge, parent, false)
        return SelectedViewHolder(view)
    }

    fun bindItem(holder: SelectedViewHolder, position: Int) {
        val media: Media = this.items[position]

        // Glide.with(view) ties the load to that view's lifecycle. With no override, the image is
        // sized to the cover view.
        Glide.with(holder.cover)
            .load(media.path)
            .centerCrop()
            .dontAnimate()
            .transition(DrawableTransitionOptions.withCrossFade(100))
            .into(holder.cover)
    }

    fun setItems(list: List<Media>) {
        // Only swaps the reference; the RecyclerView is not notified here.
        this.items = list
    }

    inner class SelectedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.cover)!!
        private val itemClickView: View = itemView.findViewById(R.id.item_click_view)!!
        private val deleteView: View = itemView.findViewById(R.id.delete_view)!!

        init {
            deleteView.setOnClickListener {
                // adapterPosition is -1 while the holder has no adapter position; such clicks are dropped.
                val position = adapterPosition
                if (position >= 0) {
                    onDeleteClick?.invoke(position)
                }
            }
            itemClickView.setOnClickListener {
                // Uses the same guard as the delete click: a position of -1 means the holder has
                // no adapter position, so the click is dropped.
                val position = adapterPosition
                if (position >= 0) {
                    onItemClick?.invoke(it, position)
                }
            }

        }
    }
}
