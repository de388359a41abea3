/*
 * Thin bar that shows which banner is current. It draws a rounded track across the full width,
 * then a selected segment of width / pageCount that slides by the scroll offset. BannerView calls
 * update() from its page-scroll callback, which stores the values and invalidates so that onDraw
 * repaints.
 */
package com.bytedance.heycan.homepage.banner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bytedance.heycan.ui.dp

class PageIndicatorView(context: Context, attributeSet: AttributeSet?) :
    View(context, attributeSet) {

    private var position = 0
    private var offset: Float = 0.0f
    private var pageCount = 1
    private val selectedPaint = Paint().apply {
        color = Color.parseColor("#FF323232")
    }
    private val unselectedPaint = Paint().apply {
        color = Color.parseColor("#1A000000")
    }
    private val rect = RectF()
    private val radius = dp(2)

    fun update(pageCount: Int, position: Int, offset: Float) {
        this.pageCount = pageCount
        this.position = position
        this.offset = offset
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), unselectedPaint)
        // Integer division: for example, 100 px with 3 pages gives 33 px segments.
        val indicatorWidth = width / pageCount
        val indicatorLeft = position * indicatorWidth.toFloat() + indicatorWidth * offset
        rect.set(
            indicatorLeft,
            0f,
            indicatorLeft + indicatorWidth,
            height.toFloat()
        )
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), selectedPaint)
        // Covers scrolling from the last page back to the first: the main segment slides past the
        // right edge while a second piece grows in from the left. Example: 216 px wide, 3 pages,
        // offset 0.25 gives a main segment of 162–234 and a wrap piece of −54–18.
        if (position == pageCount - 1 && offset > 0f) {
            rect.set(indicatorWidth * (offset - 1), 0f, indicatorWidth * offset, height.toFloat())
            canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), selectedPaint)
        }
    }

}
