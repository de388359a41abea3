/*
 * Tracks which positions of a RecyclerView driven by a LinearLayoutManager are on screen and
 * reports changes through OnItemVisibilityListener. Either a RecyclerView scroll listener, added
 * by attach, or a view tree scroll-changed listener, added by observeViewScroll, reads the first
 * and last visible positions. Both skip the work when the list itself is not shown, and otherwise
 * pass the range to notifyRangeChanged. That method keeps the last reported range in firstVisible
 * and lastVisible, and calls onItemAppear or onItemDisappear for the positions gained or lost at
 * each end.
 */
package com.bytedance.ies.xelement

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class VisibleRangeHelper {
    public interface OnItemVisibilityListener {
        public abstract fun onItemDisappear(position: Int): Unit
        public abstract fun onItemAppear(position: Int): Unit
    }

    companion object {
        @JvmStatic
        fun isViewVisible(view: View?): Boolean {
            val rect = Rect()
            // True only if the view exists, is VISIBLE and getGlobalVisibleRect finds part of it
            // on screen; rect is only scratch space.
            return view != null && view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(rect)
        }

    }


    /**
     * -1 means no range has been reported yet, so the first notifyRangeChanged reports its whole
     * range as appearing.
     */
    private var firstVisible = -1;
    private var lastVisible = 0
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    // Set by the list that attaches the helper; it gets the appear and disappear calls.
    var callback: OnItemVisibilityListener? = null

    private val scrollListener = object:RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!isViewVisible(recyclerView)) {
                return
            }
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            if (layoutManager != null) {
                val start = layoutManager.findFirstVisibleItemPosition()
                val end = layoutManager.findLastVisibleItemPosition()
                // NO_POSITION means no item is visible, and then nothing is reported.
                if (start == RecyclerView.NO_POSITION || end - start < 0) {
                    return
                }
                notifyRangeChanged(start, end)
            }
        }
    }

    fun notifyRangeChanged(start: Int, end: Int) {
        if (end - start < 0) {
            return
        }
        if (firstVisible == -1) {
            firstVisible = start
            lastVisible = end
            for (i in start .. end) {
                callback?.onItemAppear(i)
            }
        } else {
            // Example: stored 3..7 and new start 5 report 3 and 4 as disappeared; a new start of 1
            // reports 1 and 2 as appeared.
            if (start != firstVisible) {
                if (start > firstVisible) {
                    for (i in firstVisible until start) {
                        callback?.onItemDisappear(i)
                    }
                } else {
                    for (i in start until firstVisible) {
                        callback?.onItemAppear(i)
                    }
                }
                firstVisible = start
            }
            if (end != lastVisible) {
                if (end > lastVisible) {
                    // The loop runs from the old end up to the new end, exclusive, so i + 1 covers
                    // the new positions: going from 7 to 9 reports 8 and 9.
                    for (i in lastVisible until end) {
                        callback?.onItemAppear(i + 1)
                    }
                } else {
                    // Going from 9 to 7 runs i over 7 and 8, so 8 and 9 are reported as
                    // disappeared.
                    for (i in end until lastVisible) {
                        callback?.onItemDisappear(i + 1)
                    }
                }
                lastVisible = end
            }
        }

    }

    public fun attach(recyclerView: RecyclerView) {
        // Stored bounds are not reset, so reporting continues from whatever range was last seen.
        recyclerView.addOnScrollListener(scrollListener)

    }

    /**
     * Reads the range in the same way as scrollListener, but is triggered by scroll changes in the
     * view tree; layout managers that are not linear are skipped instead of being cast.
     */
    private class VisibleRangeScrollListener(val recyclerView: RecyclerView, val helper: VisibleRangeHelper) :ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            if (!isViewVisible(recyclerView)) {
                return
            }
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val start = layoutManager.findFirstVisibleItemPosition()
                val end = layoutManager.findLastVisibleItemPosition()
                if (start == RecyclerView.NO_POSITION || end - start < 0) {
                    return
                }
                helper.notifyRangeChanged(start, end)
            }
        }
    }

    public fun observeViewScroll(recyclerView: RecyclerView) {
        scrollChangedListener = VisibleRangeScrollListener(recyclerView, this)
        recyclerView.getViewTreeObserver()?.addOnScrollChangedListener(scrollChangedListener)
    }

    public fun unobserveViewScroll(recyclerView: RecyclerView) {
        // Removes only the listener stored by the latest observeViewScroll, so it should be given
        // the same RecyclerView.
        recyclerView.getViewTreeObserver()?.removeOnScrollChangedListener(scrollChangedListener)
        scrollChangedListener = null

    }
}
