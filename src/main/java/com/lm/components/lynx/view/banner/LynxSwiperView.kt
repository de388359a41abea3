/*
 * Bridges a Lynx swiper element to a native BannerView: declared props are copied onto the view,
 * child UIs become pages, and page events go back to the template. Children arrive through
 * insertChild. An insert at index 0 wipes the view's pages and indicator dots so the set is
 * rebuilt. Each later child adds one page and, when dots are enabled, one dot. onLayoutUpdated
 * pushes padding, borders and width into the view and then starts it, while setEvents records
 * which handlers exist for the nested PageChangeListener to check.
 */
package com.lm.components.lynx.view.banner

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.lm.components.lynx.log.Logger
import com.lm.components.lynx.utils.ColorUtils
import com.lm.components.lynx.utils.DensityUtils
import com.zenlafen.tasm.b.c
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.LynxProp
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.behavior.ui.view.UISimpleView

class LynxSwiperView(context: LynxContext?) : UISimpleView<BannerView>(context) {

    /**
     * Set by setEvents; PageChangeListener emits change events only while this is true.
     */
    var hasChangeListener: Boolean = false
    /**
     * Set by setEvents; gates the transition events sent on every scroll frame.
     */
    var hasTransitionListener: Boolean = false

    /**
     * The listener is attached when the view is created, so page events can be forwarded as soon
     * as pages exist.
     */
    override fun createView(context: Context): BannerView {
        Logger.i("LynxSwiperView", "createView")
        return BannerView(context).apply {
            setOnPageChangeListener(PageChangeListener(this@LynxSwiperView))
        }
    }

    override fun insertChild(child: LynxBaseUI, index: Int) {
        Logger.i("LynxSwiperView", "child: $child index: $index, allCount: ${mChildren.size}")
        // Index 0 marks the start of a fresh child list, so pages and dots from an earlier list
        // are dropped first; errors while clearing are logged and swallowed so the insert still
        // goes ahead.
        if (index == 0) {
            mView.apply {
                try {
                    Logger.i("Banner", "clearChild: children size: ${childViews.size}")
                    childViews.clear()
                    pagerAdapter?.notifyDataSetChanged()
                    indicatorViews.clear()
                    indicatorContainer.removeAllViews()
                } catch (e: Throwable) {
                    Logger.i("Banner", "clearChild exception", e)
                }
            }
        }
        // Only LynxUI children get a page; other node types are ignored.
        if (child is LynxUI) {
            mChildren.add(index, child)
            mView.apply {
                // A child with no view is recorded in mChildren but adds no page or dot.
                val subView = child.view ?: return
                // Pages are appended rather than placed at index, so page order follows call
                // order.
                childViews.add(subView)
                pagerAdapter?.notifyDataSetChanged()
                if (showIndicator) {
                    val indicator = View(context)
                    // Each dot is a plain View sized in dp from indicatorWidth by indicatorHeight,
                    // with half the spacing on each side; spacing 4 gives 2dp left and right, so
                    // neighbouring dots sit 4dp apart.
                    val indicatorLayoutParams = LinearLayout.LayoutParams(
                        DensityUtils.dp2px(context, indicatorWidth),
                        DensityUtils.dp2px(context, indicatorHeight)
                    )
                    indicatorLayoutParams.leftMargin = DensityUtils.dp2px(context, indicatorSpacing / 2)
                    indicatorLayoutParams.rightMargin = DensityUtils.dp2px(context, indicatorSpacing / 2)
                    indicatorContainer.addView(indicator, indicatorLayoutParams)
                    // The first dot added gets the active color; every later one gets the inactive
                    // color.
                    if (indicatorViews.size == 0) {
                        indicator.background =
                            IndicatorDrawables.create(indicatorActiveColor)
                    } else {
                        indicator.background =
                            IndicatorDrawables.create(indicatorColor)
                    }
                    indicatorViews.add(indicator)
                    // A lone dot is hidden: one child leaves the row GONE, and the second child
                    // makes it VISIBLE.
                    if (indicatorViews.size < 2) {
                        indicatorContainer.visibility = View.GONE
                    } else {
                        indicatorContainer.visibility = View.VISIBLE
                    }
                }

            }

        }
    }


    /**
     * Only mChildren changes here; the view's pages and dots stay until the next insert at index 0
     * clears them.
     */
    override fun removeChild(child: LynxBaseUI) {
        if (child is LynxUI) {
            mChildren.remove(child)
        }
    }

    override fun onLayoutUpdated() {
        super.onLayoutUpdated()
        // Padding and border widths are kept separately, so each inset is their sum; padding 8
        // plus border 2 gives 10 on that side.
        val paddingLeft = mPaddingLeft + mBorderLeftWidth
        val paddingRight = mPaddingRight + mBorderRightWidth
        val paddingTop = mPaddingTop + mBorderTopWidth
        val paddingBottom = mPaddingBottom + mBorderBottomWidth
        mView.setPadding(
            paddingLeft, paddingTop, paddingRight, paddingBottom
        )
        mView.viewWidth = width
        mView.start()
    }

    override fun setEvents(events: Map<*, *>?) {
        super.setEvents(events)
        Logger.i("LynxSwiperView", "events: $events")
        // A null map leaves both flags as they were.
        if (events != null) {
            hasChangeListener = events.containsKey("change")
            hasTransitionListener = events.containsKey("transition")
        }
    }


    @LynxProp(name = "indicator-dots", defaultBoolean = false)
    fun setIndicator(varInd: Boolean) {
        Logger.i("LynxSwiperView", "indicator-dots:$varInd")
        mView.showIndicator = varInd
    }

    /**
     * A string ColorUtils cannot parse throws and is ignored, keeping the previous color.
     */
    @LynxProp(name = "indicator-color")
    fun setIndicatorColor(color: String) {
        try {
            mView.indicatorColor = ColorUtils.parseColor(color)
        } catch (_: Exception) {
        }
    }

    @LynxProp(name = "indicator-active-color")
    fun setIndicatorActiveColor(color: String) {
        try {
            mView.indicatorActiveColor = ColorUtils.parseColor(color)
        } catch (_: Exception) {
        }
    }

    @LynxProp(name = "mode")
    fun setMode(mode: String) {
        mView.mode = mode
    }

    @LynxProp(name = "autoplay", defaultBoolean = false)
    fun setAutoPlay(autoPlay: Boolean) {
        Logger.d("LynxSwiperView", "setAutoPlay: $autoPlay")
        mView.autoPlay = autoPlay
    }

    @LynxProp(name = "current", defaultInt = 0)
    fun setCurrentIndex(index: Int) {
        mView.setCurrent(index)
    }

    @LynxProp(name = "indicator-width", defaultFloat = 6f)
    fun setIndicatorWidth(width: Float) {
        mView.indicatorWidth = width
    }

    @LynxProp(name = "indicator-height", defaultFloat = 6f)
    fun setIndicatorHeight(height: Float) {
        mView.indicatorHeight = height
    }

    @LynxProp(name = "indicator-spacing", defaultFloat = 4f)
    fun setIndicatorSpacing(spacing: Float) {
        mView.indicatorSpacing = spacing
    }

    @LynxProp(name = "indicator-offset-bottom", defaultFloat = 5f)
    fun setIndicatorBottomSpacing(offset: Float) {
        mView.indicatorBottomSpacing = offset
        // The cast requires the indicator container to carry FrameLayout params; the dp offset is
        // converted to pixels and applied at once.
        val layoutParams = mView.indicatorContainer.layoutParams as FrameLayout.LayoutParams
        layoutParams.bottomMargin = DensityUtils.dp2px(mView.context, mView.indicatorBottomSpacing)
        mView.indicatorContainer.layoutParams = layoutParams
    }

    /**
     * Picks the first child whose name equals the id and selects its position in mChildren; with
     * no match, the current page is left alone.
     */
    @LynxProp(name = "current-item-id")
    fun setCurrentItemId(itemId: String) {
        val matchChild = mChildren.firstOrNull {
            it.name == itemId
        }
        matchChild?.also {
            Log.d("LynxSwiperView", "setCurrentItemId: index: ${mChildren.indexOf(matchChild)}, id: $itemId")
            mView.setCurrent(mChildren.indexOf(matchChild))
        }
    }

    @LynxProp(name = "interval", defaultInt = 5000)
    fun setInterval(interval: Int) {
        mView.interval = interval
    }

    @LynxProp(name = "duration", defaultInt = 500)
    fun setDuration(duration: Int) {
        mView.duration = duration
    }

    @LynxProp(name = "circular", defaultBoolean = false)
    fun setCircular(v: Boolean) {
        Logger.d("LynxSwiperView", "LynxSwiperView#setCircular: $v")
        mView.apply {
            // Only the first true call takes effect: once circularSet is true, later values, false
            // included, are ignored, while false calls leave it open for a later true.
            if (!circularSet) {
                circularSet = v
                circular = v
                Logger.d("Banner", "Banner#setCircular: $v")
            }
        }
    }

    @LynxProp(name = "touchable", defaultBoolean = false)
    fun setTouchable(touchable: Boolean) {
        mView.touchable = touchable
    }

    override fun needCustomLayout(): Boolean {
        return true
    }

    /**
     * Holds the swiper element rather than the view, so it can read the listener flags and the
     * element's sign when building events.
     */
    class PageChangeListener(private val swiperView: LynxSwiperView) : ViewPager.OnPageChangeListener {
        /**
         * Runs on every scroll frame, so a transition handler gets many events per swipe, each
         * carrying ViewPager's leftmost visible page position.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            if (swiperView.hasTransitionListener) {
                swiperView.lynxContext.eventEmitter.a(c(swiperView.sign, "transition").apply {
                    a("current", position)
                })
            }
        }

        /**
         * Runs once for each newly selected page, carrying its index under current.
         */
        override fun onPageSelected(position: Int) {
            if (swiperView.hasChangeListener) {
                swiperView.lynxContext.eventEmitter.a(c(swiperView.sign, "change").apply {
                    a("current", position)
                })
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

}
