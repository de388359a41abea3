/*
 * Home-page banner carousel. It loads a banner list from HomepageConfig, or falls back to three
 * bundled images, and shows it in a ViewPager2 that fakes endless looping with a huge item count,
 * with a PageIndicatorView below. A main-looper Handler re-posts this view as a Runnable every 3
 * seconds to advance one page, and touches and visibility changes stop or restart that loop. The
 * first bind and later page selections are reported through ReportManager. autoScrolling,
 * animateOnSelect and initialLoad decide whether a show counts as automatic and whether it is
 * reported at all.
 */
package com.bytedance.heycan.homepage.banner.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.diff.checkEmpty
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.homepage.banner.BannerConfig
import com.bytedance.heycan.homepage.banner.BannerItem
import com.bytedance.heycan.homepage.banner.LocalBannerItem
import com.bytedance.heycan.homepage.banner.RemoteBannerItem
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.util.report.ReportManager
import com.google.gson.Gson
import kotlin.math.abs

class BannerView(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet), Runnable {

    companion object {
        const val AUTO_SCROLL_INTERVAL = 3000L
    }

    /**
     * Parsed once in init; null when HomepageConfig returns nothing for "home_banner".
     */
    private val bannerConfig: BannerConfig?
    var banners: List<BannerItem>

    val bannerSize: Int
        get() = banners.size

    private val pagerLayout: BannerPagerLayout
    private val viewPager: ViewPager2
    val indicator: PageIndicatorView

    var onItemClickListener: ((BannerItem, position: Int) -> Unit)? = null
    val autoScrollHandler = Handler(Looper.getMainLooper())

    /**
     * Set by run() just before an automatic page change and cleared at the end of each
     * onPageSelected, so a selection can tell automatic moves from user swipes.
     */
    var autoScrolling = false
    /**
     * Stays true until the first auto-scrolled page that lies a full cycle or more from
     * startPosition; after that, automatic selections are no longer reported.
     */
    var animateOnSelect = true
    /**
     * Makes the first onBindViewHolder report its banner once, as an automatic show.
     */
    var initialLoad = true
    /**
     * Virtual pager position where paging starts; it stays 0 for a single banner.
     */
    var startPosition = 0

    init {
        @Suppress("UNCHECKED_CAST")
        bannerConfig = HomepageConfig.getBannerConfig(context, "home_banner")?.let {
            // The returned config object is turned back into JSON text and reparsed as
            // BannerConfig.
            Gson().fromJson(it.toString(), BannerConfig::class.java)
        }

        // When no usable remote list comes back, the three bundled drawables are shown instead.
        banners = bannerConfig?.banners?.checkEmpty()
            ?: listOf(
                LocalBannerItem(R.drawable.image_banner_sticker),
                LocalBannerItem(R.drawable.image_banner_video),
                LocalBannerItem(R.drawable.image_banner_audio),
            )
        // At most five banners are kept; subList returns a view of the first five.
        if (banners.size >= 5) {
            banners = banners.subList(0, 5)
        }

        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        pagerLayout =
            LayoutInflater.from(context).inflate(R.layout.layout_banner_pager_layout, this, false) as BannerPagerLayout

        // Same sizing rule as BannerPagerLayout: screen width minus dp(32), capped at dp(400),
        // with the height from the same divisor.
        val maxWidth = context.resources.displayMetrics.widthPixels - dp(32)
        var pagerWidth = maxWidth
        if (pagerWidth > dp(400)) {
            pagerWidth = dp(400)
        }
        val pagerHeight = (pagerWidth / 1.6333333f).toInt()
        addView(pagerLayout, LayoutParams(pagerWidth, pagerHeight))
        viewPager = pagerLayout.findViewById<ViewPager2>(R.id.viewPager)!!
        indicator = PageIndicatorView(context, null)
        addView(indicator, LayoutParams(dp(72), dp(2)).apply {
            topMargin = dp(16)
        })

        viewPager.adapter = object : RecyclerView.Adapter<ItemViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
                return ItemViewHolder(AppCompatImageView(parent.context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                })
            }

            override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
                // Virtual positions repeat the banner list; for example, with 3 banners position 7
                // shows banner 1.
                val bannerIndex = position % bannerSize
                if (initialLoad) {
                    reportShow(true, bannerIndex)
                    initialLoad = false
                }
                val item = banners[bannerIndex]
                when (item) {
                    is LocalBannerItem -> holder.imageView.setImageResource(item.drawableResId)
                    is RemoteBannerItem -> {
                        // Skips the Glide load while the host activity is finishing, so the holder
                        // keeps whatever image it last had.
                        val activity = holder.imageView.context as? Activity
                        if (activity != null && activity.isFinishing) {
                            return
                        }
                        val placeholder = ColorDrawable(Color.TRANSPARENT)
                        placeholder.setBounds(0, 0, dp(343), dp(210))
                        Glide.with(holder.imageView.context).load(item.pictureUrl)
                            .placeholder(placeholder)
                            .into(holder.imageView)
                    }
                }
            }

            // A single banner gets one page and no looping; otherwise the count is effectively
            // endless, so the user can swipe either way.
            override fun getItemCount() = if (bannerSize == 1) 1 else Int.MAX_VALUE
        }

        if (bannerSize == 1) {
            indicator.hideGone()
            viewPager.setCurrentItem(0, false)
        } else {
            // Starts mid-range on a multiple of the banner count, so position % bannerSize is 0
            // and the first banner shows. With 3 banners: Int.MAX_VALUE / 2 = 1073741823, divided
            // by 3 is 357913941, times 3 is 1073741823.
            startPosition = Int.MAX_VALUE / 2 / bannerSize * bannerSize
            // The jump happens before the callback is registered, so it produces no selection
            // report; the first bind reports the opening banner instead.
            viewPager.setCurrentItem(startPosition, false)
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    val bannerIndex = position % bannerSize
                    // Passes the indicator the real banner index plus the drag fraction, so its
                    // bar slides with the page.
                    indicator.update(bannerSize, bannerIndex, positionOffset)
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // && binds tighter than ||: a show is reported when the page is within one
                    // cycle of startPosition while animateOnSelect holds, or whenever the change
                    // was not automatic. With 3 banners, automatic moves to start+1 and start+2
                    // are reported as auto; start+3 is not reported and clears animateOnSelect.
                    // Later automatic pages go unreported, while swipes are still reported as
                    // "show".
                    if (abs(position - startPosition) < bannerSize && animateOnSelect || !autoScrolling) {
                        reportShow(autoScrolling, position % bannerSize)
                    } else if (animateOnSelect) {
                        animateOnSelect = false
                    }
                    autoScrolling = false
                }

            })
        }

    }

    /**
     * Records one banner exposure: sets the "action" param to auto_show or show, then sends
     * banner_entrance with the banner's fields. position must be a real banner index, not a
     * virtual pager position. The context must be an AppCompatActivity, or the cast throws.
     */
    fun reportShow(auto: Boolean, position: Int) {
        if (auto) {
            ReportManager.putParam(
                "action",
                "auto_show"
            )
        } else {
            ReportManager.putParam(
                "action",
                "show"
            )
        }
        when (val item = banners[position]) {
            is LocalBannerItem -> {
                ReportManager.reportEventWithData(
                    "banner_entrance",
                    mapOf(
                        "is_brand" to "1",
                        "banner_id" to "",
                        "project" to "",
                        "activity_url" to "",
                        "rank" to position,
                        "current_page" to "material_upload"
                    ),
                    context as AppCompatActivity
                )
            }
            is RemoteBannerItem -> {
                // Null fields are sent as the text "null", because toString is called on nullable
                // values.
                ReportManager.reportEventWithData(
                    "banner_entrance",
                    mapOf(
                        "is_brand" to "0",
                        "banner_id" to item.bannerId.toString(),
                        "project" to item.title.toString(),
                        "activity_url" to item.deeplink.toString(),
                        "rank" to position,
                        "current_page" to "material_upload"
                    ),
                    context as AppCompatActivity
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The extra dp(18) covers the indicator: its dp(2) height plus its dp(16) top margin.
        setMeasuredDimension(pagerLayout.measuredWidth, pagerLayout.measuredHeight + dp(18))
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // A touch pauses auto-scrolling for the whole gesture; lifting or cancelling
                // restarts the 3-second countdown.
                autoScrollHandler.removeCallbacksAndMessages(null)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                autoScrollHandler.removeCallbacksAndMessages(null)
                autoScrollHandler.postDelayed(this, AUTO_SCROLL_INTERVAL)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun run() {
        // A single banner never loops, and returning here without re-posting ends the cycle.
        if (bannerSize == 1) {
            return
        }
        // Set before setCurrentItem, so onPageSelected treats this change as automatic.
        autoScrolling = true
        // Moves one virtual page forward with the default smooth scroll; the huge item count
        // leaves room to keep moving forward.
        viewPager.setCurrentItem(viewPager.currentItem + 1)
        // Clears anything still queued on the handler before scheduling the next run.
        autoScrollHandler.removeCallbacksAndMessages(null)
        autoScrollHandler.postDelayed(this, AUTO_SCROLL_INTERVAL)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Becoming visible restarts the loop after a full interval; any other visibility stops it.
        if (visibility == View.VISIBLE) {
            autoScrollHandler.removeCallbacksAndMessages(null)
            autoScrollHandler.postDelayed(this, AUTO_SCROLL_INTERVAL)
        } else {
            autoScrollHandler.removeCallbacksAndMessages(null)
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView as ImageView

        init {
            // A click resolves the real banner index from the holder's current layoutPosition.
            imageView.setOnClickListener {
                onItemClickListener?.invoke(
                    banners[layoutPosition % bannerSize],
                    layoutPosition % bannerSize
                )
            }
        }
    }

}
