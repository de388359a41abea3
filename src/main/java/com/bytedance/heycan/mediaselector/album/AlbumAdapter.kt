/*
 * Binds each album folder to a list row that shows a cover, the folder name and a count limited to
 * the requested media types, and reports row taps through onItemClick. A null type list means
 * images plus videos, with GIFs left out of the count.
 */
package com.bytedance.heycan.mediaselector.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.media.MediaDir

internal class AlbumAdapter(
    private val list: List<MediaDir>,
    private val mediaTypes: List<Int>?,
) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

    inner class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = itemView.findViewById(R.id.cover)!!
        val title: TextView = itemView.findViewById(R.id.title)!!
        val count: TextView = itemView.findViewById(R.id.count)!!

        init {
            // The click handler reads the holder back from the tag and uses layoutPosition at tap
            // time, so the index matches the row as currently laid out, not the position it was
            // bound at.
            view.tag = this
            view.setOnClickListener {
                onItemClick?.invoke((view.tag as AlbumViewHolder).layoutPosition)
            }
        }
    }

    /**
     * While this is null, taps are ignored; the index refers to the list given to this adapter.
     */
    var onItemClick: ((pos: Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_album, parent, false)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val dir = list[position]
        // The image cover is used only when the folder has images and images are requested;
        // otherwise the first video is used, or the first gif when the folder has no videos.
        val media =
            if (dir.imageList.isNotEmpty() && (mediaTypes == null || mediaTypes.contains(MediaType.IMAGE.value))) {
                dir.imageList.first()
            } else if (dir.videoList.isEmpty() && dir.gifList.isNotEmpty()) {
                dir.gifList.first()
            } else {
                dir.videoList.first()
            }
        // Loads by file path with a 100 ms cross-fade.
        Glide.with(holder.itemView.context).load(media.path)
            .transition(DrawableTransitionOptions.withCrossFade(100)).into(holder.cover)
        holder.title.text = dir.name
        holder.count.text = let {
            var count = 0
            if (mediaTypes == null) {
                count = dir.imageList.size + dir.videoList.size
            } else {
                // GIFs count only when images are not requested, so they are not counted twice.
                // With types IMAGE and GIF, 3 images and 2 GIFs show 3; with VIDEO and GIF, 2
                // videos and 4 GIFs show 6. Unknown type values add 0.
                mediaTypes.forEach {
                    val itemCount = when {
                        it == MediaType.IMAGE.value -> {
                            dir.imageList.size
                        }
                        it == MediaType.VIDEO.value -> {
                            dir.videoList.size
                        }
                        it == MediaType.GIF.value -> {
                            if (mediaTypes.contains(MediaType.IMAGE.value)) {
                                0
                            } else {
                                dir.gifList.size
                            }
                        }
                        else -> 0
                    }
                    count += itemCount
                }
            }
            count.toString()
        }
    }
}
