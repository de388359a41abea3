/*
 * Feeds a RecyclerView of video thumbnails that sit between two empty spacer items. Bitmaps are
 * kept in a map keyed by thumbnail index. Adapter position p shows key p-1, so position 0 and
 * position size+1 are spacers. resetItems creates null slots, setBitmap fills one slot and
 * refreshes the list, and clear empties everything and refreshes.
 */
package com.bytedance.heycan.vcselector

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bytedance.heycan.R

class CoverAdapter(private val mContext: Context) : RecyclerView.Adapter<ViewHolder>() {

    private val headerViewType = 0
    private val thumbViewType = 1

    /**
     * Keyed by thumbnail index from 0. A null value is a slot whose frame has not arrived yet, and
     * it still counts toward the item total.
     */
    private val bitmaps = mutableMapOf<Int, Bitmap?>()

    class ThumbHolder(val imageView: ImageView) : ViewHolder(imageView)

    class PlaceholderHolder(view: View) : ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == headerViewType) {
            PlaceholderHolder(View(parent.context).apply {
                // Each spacer is half the parent's measured width. If the parent has not been
                // measured yet, that width is 0.
                layoutParams = ViewGroup.LayoutParams(parent.measuredWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT)
            })
        } else {
            ThumbHolder(ImageView(parent.context).apply {
                val size = mContext.resources.getDimensionPixelOffset(R.dimen.item_thumb_size)
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
            })
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ThumbHolder) {
            // Adapter position 1 maps to key 0 because of the leading spacer. A null slot shows no
            // image.
            holder.imageView.setImageBitmap(bitmaps[position - 1])
        }
    }

    override fun getItemCount(): Int {
        // Example: 3 slots give 5 items. Positions 0 and 4 are spacers, and positions 1 to 3 show
        // keys 0 to 2.
        return 2 + bitmaps.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == bitmaps.size + 1) {
            headerViewType
        } else {
            thumbViewType
        }
    }

    fun resetItems(count: Int) {
        // Only adds keys or sets them to null, and does not notify. A count of 0 or less leaves
        // the map unchanged.
        for (i in 0..(count - 1)) {
            bitmaps[i] = null
        }
    }

    fun setBitmap(i: Int, bitmap: Bitmap) {
        bitmaps[i] = bitmap
        notifyDataSetChanged()
    }

    fun clear() {
        bitmaps.clear()
        notifyDataSetChanged()
    }

}
