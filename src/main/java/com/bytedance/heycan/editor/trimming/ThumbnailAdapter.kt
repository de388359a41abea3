/*
 * Supplies a RecyclerView strip of frame thumbnails with a blank spacer item at each end. The item
 * list is rebuilt either as empty placeholders by preSetData and then filled one frame at a time
 * by setFrameBitmap, or filled all at once by setBitmaps. Every change rebinds the whole list.
 * Each item's FrameType ordinal is its view type: HEADTAIL gives a blank spacer, and other types
 * give either an inflated thumbnail layout or a plain square image, chosen by useThumbnailLayout.
 */
package com.bytedance.heycan.editor.trimming

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.g.Logger2
import com.bytedance.heycan.editor.trimming.model.FrameObj
import com.bytedance.heycan.editor.trimming.model.FrameType

class ThumbnailAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only when a holder is created, so it decides which holder every non-spacer row gets.
     */
    private var useThumbnailLayout: Boolean = false

    /**
     * Index 0 and the last index hold HEADTAIL spacers, and frame i sits at index i + 1.
     */
    private var items = arrayListOf<FrameObj>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            FrameType.HEADTAIL.ordinal -> {
                HeadTailHolder(
                    View(parent.context).apply {
                        // A spacer is one frame plus one handle wide, e.g. 50dp + 16dp = 66dp, so
                        // the first and last frames can scroll clear of the handles.
                        layoutParams = ViewGroup.LayoutParams(
                            TrimmingDimens.frameSize + TrimmingDimens.handleWidth, ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                )
            }
            else -> {
                if (useThumbnailLayout) {
                    ThumbnailHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.item_thumbnail, parent, false)
                    )
                } else {
                    ImageHolder(
                        ImageView(parent.context).apply {
                            layoutParams = ViewGroup.LayoutParams(TrimmingDimens.frameSize, TrimmingDimens.frameSize)
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    )
                }
            }
        }
    }

    /**
     * HeadTailHolder has nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImageHolder -> {
                holder.imageView.setImageBitmap(items[position].bitmap)
            }
            is ThumbnailHolder -> {
                holder.frameView.setImageBitmap(items[position].bitmap)
                // This is the adapter position, so with the head spacer at 0 the first frame shows
                // "1".
                holder.indexView.text = "$position"
            }
        }
    }

    class HeadTailHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    class ThumbnailHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var frameView: ImageView
        var indexView: TextView

        init {
            // The `!!` makes a layout without these ids fail here, at holder creation.
            frameView = view.findViewById(R.id.frame)!!
            indexView = view.findViewById(R.id.frame_index)!!
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    /**
     * For count 3 the list becomes spacer, frames 1–3 with null bitmaps, spacer, giving size 5.
     * For count 0 only the two spacers remain.
     */
    fun preSetData(count: Int) {
        Logger2.error("TrimmingView", "jdoe, preSetData count:$count")
        items.clear()
        // Head and tail spacers surround the empty frame placeholders.
        items.add(FrameObj(0, null, FrameType.HEADTAIL))
        (0..count - 1).forEach {
            items.add(FrameObj(it + 1, null))
        }
        items.add(FrameObj(count, null, FrameType.HEADTAIL))

        notifyDataSetChanged()
    }

    fun setFrameBitmap(position: Int, bitmap: Bitmap) {
        // Shifted by one past the head spacer, so position 0 fills index 1. Indexes at or beyond
        // the list size are ignored.
        val index = position + 1
        if (index >= items.size) return
        items[index].bitmap = bitmap
        notifyDataSetChanged()
    }

    /**
     * Builds the same spacer-framed layout as preSetData, but with every bitmap already set.
     */
    fun setBitmaps(bitmaps: List<Bitmap>) {
        items.clear()
        items.add(FrameObj(0, null, FrameType.HEADTAIL))
        bitmaps.forEachIndexed { index, bitmap ->
            items.add(FrameObj(index + 1, bitmap))
        }
        items.add(FrameObj(bitmaps.size, null, FrameType.HEADTAIL))
        notifyDataSetChanged()
    }

}
