/*
 * Shows a horizontal strip of thumbnail items and maps its scroll position to a time within a
 * bound range. bind sets that range and the item count, and the strip's content width is the item
 * count times the thumbnail size. Scroll deltas from the RecyclerView are summed into
 * scrollOffset, turned into currentCoverTime and passed to sliderMoveListener. scrollToTime and
 * resetScroll move the strip by the difference from that running offset.
 */
package com.bytedance.heycan.vcselector.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.util.DisplayUtil
import com.bytedance.heycan.vcselector.CoverAdapter
import com.bytedance.heycan.vcselector.CoverCallbacks

class CoverSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defAttr: Int = 0) :
    RelativeLayout(context, attrs, defAttr) {

    private val layoutId = R.layout.widget_cover_slider
    private val adapter = CoverAdapter(context)
    private val recyclerView: RecyclerView

    /**
     * Content width in pixels, used as the scroll distance for the full range, not the view's own
     * width.
     */
    private var sliderWidth: Int = 0
    private var duration: Int = 0
    private var startTime: Long = 0
    /**
     * Running sum of the deltas passed to dispatchScroll; bind resets it to zero.
     */
    private var scrollOffset: Float = 0.0f

    var currentCoverTime: Long = 0
    var sliderMoveListener: CoverCallbacks.ProgressCallback? = null

    init {
        inflate(context, layoutId, this)
        recyclerView = findViewById(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                dispatchScroll(dx)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                sliderMoveListener?.onScrollStateChanged(newState)
            }

        })
    }

    fun bind(startTime: Long, duration: Long, frameCount: Int, scrollTime: Int) {
        this.startTime = startTime
        this.duration = duration.toInt()
        adapter.clear()
        adapter.resetItems(frameCount)
        setSliderWidth(frameCount)
        recyclerView.adapter = adapter
        scrollOffset = 0.0f
        // Deferred with post so the scroll runs after the new items are laid out.
        recyclerView.post {
            if (scrollTime == 0) {
                resetScroll()
            } else {
                scrollToTime(scrollTime)
            }
        }
    }

    fun setSliderWidth(count: Int) {
        sliderWidth = count * context.resources.getDimensionPixelOffset(R.dimen.item_thumb_size);
        // The view itself spans the screen width while sliderWidth holds the content width;
        // reassigning layoutParams requests a new layout.
        layoutParams.width = DisplayUtil.getScreenWidth(context)
        layoutParams = layoutParams
    }

    fun scrollToTime(time: Int) {
        var stampTime = time - startTime.toInt()
        // Clamp into the bound range. For example, startTime 1000, duration 10000, sliderWidth
        // 1000 and time 6000 give stampTime 5000 and target dx 500; with scrollOffset 200 the
        // strip scrolls by 300.
        stampTime = when {
            stampTime < 0 -> 0
            stampTime > this.duration -> this.duration
            else -> stampTime
        }
        val dx = stampTime.toDouble() / this.duration * this.sliderWidth
        recyclerView.scrollBy((dx - scrollOffset).toInt(), 0)
    }

    fun resetScroll() {
        // Scrolling by the negative offset moves the strip back to the start, and the resulting
        // onScrolled brings scrollOffset back toward zero.
        recyclerView.scrollBy(-scrollOffset.toInt(), 0)
    }

    fun dispatchScroll(delta: Int) {
        scrollOffset += delta
        // Offset as a fraction of the content width selects the time, e.g. offset 250 of 1000 over
        // duration 8000 from start 2000 gives 4000.
        val percent = scrollOffset / sliderWidth
        currentCoverTime = startTime + (percent * duration).toLong()
        sliderMoveListener?.onUpdate(currentCoverTime, scrollOffset)
    }

    fun setThumbnail(position: Int, bitmap: Bitmap?) {
        bitmap?.run { adapter.setBitmap(position, this) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        adapter.clear()
    }

}
