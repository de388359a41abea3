/*
 * Shows one supplied wave view between two blank spacers in a RecyclerView. The spacers are as
 * wide as ThumbnailAdapter's head and tail items. The count is fixed at three: positions 0 and 2
 * get view type 0 and position 1 gets type 1. Binding does nothing because the wave view's content
 * is managed outside the adapter.
 */
package com.bytedance.heycan.editor.trimming

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.editor.view.WaveView

class WaveAdapter(val waveView: WaveView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                ThumbnailAdapter.HeadTailHolder(
                    View(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            TrimmingDimens.frameSize + TrimmingDimens.handleWidth, ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                )
            }
            else -> {
                // The same waveView instance is wrapped here, and only position 1 ever asks for
                // this type.
                WaveHolder(waveView)
            }
        }
    }

    // Position 1 holds the wave view; the other positions are head/tail spacers (type 0).
    override fun getItemViewType(position: Int): Int {
        return if (position != 1) 0 else 1
    }

    override fun getItemCount(): Int {
        return 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    companion object {

    }

    class WaveHolder(waveView: WaveView) : RecyclerView.ViewHolder(waveView) {

    }
}
