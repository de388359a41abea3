/*
 * Supplies media items to a RecyclerView, choosing an image holder for images and GIFs and a video
 * holder for videos. Every created holder is kept in a list so the adapter can drive their
 * lifecycle. setCurrentPosition and each bind enter the holder at the current position and leave
 * all others. pauseAll and resumeAll pause or resume entered holders and toggle an active flag
 * that suspends that switching. releaseAll destroys every holder at teardown.
 */
package com.bytedance.heycan.mediaselector.preview

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.media.Media
import com.bytedance.heycan.mediaselector.preview.holder.BasePreviewViewHolder
import com.bytedance.heycan.mediaselector.preview.holder.ImagePreviewViewHolder
import com.bytedance.heycan.mediaselector.preview.holder.VideoPreviewViewHolder

/**
 * Only the item at highlightPosition gets highlightDrawable as its placeholder. For example, with
 * highlightPosition 3, items 0 to 2 are bound with null.
 */
class PreviewAdapter(private val highlightPosition: Int, private val highlightDrawable: Drawable?) :
    RecyclerView.Adapter<BasePreviewViewHolder>() {
    private var datas: List<Media> = emptyList()
    /**
     * Holders are added on creation and never removed, so the lifecycle calls below also reach
     * holders that are being recycled.
     */
    private val holders = mutableListOf<BasePreviewViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePreviewViewHolder {
        // 1 = image, 2 = video, 3 = GIF (shown by the image holder)
        val holder = when (viewType) {
            1, 3 -> ImagePreviewViewHolder(parent)
            2 -> VideoPreviewViewHolder(parent)
            else -> throw RuntimeException("viewType($viewType) is error")
        }
        holders.add(holder)
        return holder
    }

    override fun onBindViewHolder(holder: BasePreviewViewHolder, position: Int) {
        holder.bind(datas[position], if (position == highlightPosition) highlightDrawable else null)
        // Re-run after each bind because a freshly bound holder may now sit at the current
        // position.
        updatePlayback()
    }

    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so adding a MediaType value needs a case here and a
        // matching viewType in onCreateViewHolder.
        return when (datas[position].type) {
            MediaType.IMAGE -> 1
            MediaType.VIDEO -> 2
            MediaType.GIF -> 3
        }
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    fun setItems(datas: List<Media>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    fun pauseAll() {
        active = false
        holders.forEach {
            // Checking both flags means repeated calls never pause a holder twice, and holders
            // that were never entered are skipped.
            if (it.entered && it.resumed) {
                it.onPause()
            }
        }
    }

    fun resumeAll() {
        active = true
        holders.forEach {
            // Only holders that are entered and paused are resumed, which mirrors pauseAll.
            if (it.entered && !it.resumed) {
                it.onResume()
            }
        }
    }

    fun releaseAll() {
        holders.forEach {
            it.onDestroy()
        }
    }

    fun setCurrentPosition(position: Int) {
        currentPosition = position
        updatePlayback()
    }

    /**
     * Compared against each holder's layoutPosition, not its adapter position.
     */
    private var currentPosition: Int = 0

    private var active = true

    // Enters the holder at the current position and leaves all others.
    private fun updatePlayback() {
        // While paused, a position change is stored but not applied. resumeAll does not re-run
        // this, so the switch waits for the next bind or setCurrentPosition.
        if (!active) {
            return
        }
        holders.forEach {
            if (it.layoutPosition == currentPosition) {
                if (!it.entered) {
                    it.onEnter()
                }
            } else {
                if (it.entered) {
                    it.onLeave()
                }
            }
        }
    }

    companion object
}
