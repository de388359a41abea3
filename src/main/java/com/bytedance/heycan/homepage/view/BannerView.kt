/*
 * Shows an auto-scrolling image banner: a vertical layout stacks a BannerPagerLayout, which holds
 * a ViewPager2, above a BannerIndicator. The adapter reports Int.MAX_VALUE pages and maps each
 * position onto images by modulo, and the pager starts in the middle, so swiping either way seems
 * endless. A main-looper handler advances one page every 3000ms. A touch pauses it, releasing
 * restarts it, and detaching stops it. Page-scroll callbacks push count, position and offset into
 * the indicator and redraw it.
 */
package com.bytedance.heycan.homepage.view

import android.content.Context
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.heycan.homepage.R
import com.bytedance.heycan.ui.dp

class BannerView(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet), Runnable {

    companion object {
        private const val DEFAULT_SCROLL_TIME: Long = 3000
    }

    /**
     * Each path that schedules an advance either clears this handler first or reposts from the
     * callback that just ran, which keeps a single advance pending.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val images: ArrayList<Int> = arrayListOf()
    /**
     * Receives the index into images, not the raw adapter position, of the tapped page.
     */
    var onItemClickListener: ((Int) -> Unit)? = null
    private val viewPagerLayout: BannerPagerLayout
    private val viewPager: ViewPager2
    private val indicator: BannerIndicator


    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Inflated with attachToRoot false so the cast applies to the BannerPagerLayout itself,
        // which is then added with explicit params.
        viewPagerLayout = LayoutInflater.from(context)
            .inflate(
                R.layout.layout_banner_pager_layout,
                this,
                false
            ) as BannerPagerLayout
        addView(
            viewPagerLayout,
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        viewPager = viewPagerLayout.findViewById(R.id.viewPager)
        indicator = BannerIndicator(context)
        // The 72dp by 2dp bar plus its 16dp top margin makes up the 18dp added to the height in
        // onMeasure.
        addView(
            indicator, LayoutParams(dp(72f), dp(2f)).apply {
            topMargin = dp(16f)
        }
        )
        viewPager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return ImageViewHolder(
                    AppCompatImageView(parent.context).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        layoutParams = LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                )
            }

            override fun getItemCount(): Int {
                // Without images there is no page to bind, so the modulo below never sees zero.
                return if (images.isEmpty()) 0 else Int.MAX_VALUE
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Example: with 3 images, the starting position 1073741823 (Int.MAX_VALUE / 2)
                // binds images[0].
                val pos = position % images.size
                (holder as ImageViewHolder).image.setImageResource(images[pos])
            }
        }
        viewPager.offscreenPageLimit = 2
        // Starting mid-range leaves about a billion pages in each direction before either end is
        // reached.
        viewPager.setCurrentItem(Int.MAX_VALUE / 2, false)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Scroll callbacks can arrive before any image exists, and the modulo below would
                // divide by zero.
                if (images.isEmpty()) return
                val pos = position % images.size
                indicator.apply {
                    count = images.size
                    this.position = pos
                    // positionOffset is the 0 to 1 fraction of the way toward the next page.
                    offset = positionOffset
                    invalidate()
                }
            }
        })
    }

    /**
     * Inner so the click handler can read images and onItemClickListener from the banner.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = (itemView as ImageView).apply {
            setOnClickListener {
                // Maps the huge adapter position back to an image index, the same way
                // onBindViewHolder does.
                onItemClickListener?.invoke(layoutPosition % images.size)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ignores the incoming specs and wraps the pager's own size plus the 16dp margin and 2dp
        // height of the indicator.
        setMeasuredDimension(
            viewPagerLayout.measuredWidth,
            viewPagerLayout.measuredHeight + dp(18f)
        )
    }

    /**
     * Intercepts every touch before children see it, and the event is still passed on through
     * super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacksAndMessages(null)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                handler.removeCallbacksAndMessages(null)
                // Scrolling resumes 3000ms after the finger lifts or the gesture is cancelled.
                handler.postDelayed(this, DEFAULT_SCROLL_TIME)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Used only by the touch path; it clears the handler before reposting itself so a released
     * touch never stacks a second timer.
     */
    override fun run() {
        viewPager.currentItem = viewPager.currentItem + 1
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(this, DEFAULT_SCROLL_TIME)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        handler.removeCallbacksAndMessages(null)
        // This loop reposts itself without clearing. A later touch removes it and hands scheduling
        // over to this view's own run.
        val runnable = object : Runnable {
            override fun run() {
                viewPager.currentItem = viewPager.currentItem + 1
                handler.postDelayed(this, DEFAULT_SCROLL_TIME)
            }
        }
        handler.postDelayed(runnable, DEFAULT_SCROLL_TIME)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without this, the queued runnable would keep advancing the pager and keep a reference to
        // the view after detach.
        handler.removeCallbacksAndMessages(null)
    }
}
