/*
 * Holds the lifecycle flags shared by preview holders. entered marks the holder at the current
 * position, resumed tracks whether it is paused, and each hook sets its flag and logs the
 * position. Subclasses override the hooks and call super first, so the flags the adapter checks
 * stay correct.
 */
package com.bytedance.heycan.mediaselector.preview.holder

import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.mediaselector.log.LogRouter
import com.bytedance.heycan.mediaselector.media.Media

abstract class BasePreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun onPause() {
        resumed = false
        LogRouter.logError(TAG, "onPause: position = $layoutPosition")
    }

    open fun onResume() {
        resumed = true
        LogRouter.logError(TAG, "onResume: position = $layoutPosition")
    }

    open fun onEnter() {
        entered = true
        LogRouter.logError(TAG, "onEnter: position = $layoutPosition")
    }

    open fun onLeave() {
        entered = false
        LogRouter.logError(TAG, "onLeave: position = $layoutPosition")
    }

    open fun onDestroy() {
        // Destroy clears entered but leaves resumed as it was.
        entered = false
        LogRouter.logError(TAG, "onDestroy: position = $layoutPosition")
    }

    abstract fun bind(media: Media, placeholder: Drawable?)

    var entered: Boolean = false

    /**
     * Starts true, so a new holder counts as running until pauseAll pauses it.
     */
    var resumed: Boolean = true

    companion object {
        private const val TAG = "BasePreviewViewHolder"
    }
}
