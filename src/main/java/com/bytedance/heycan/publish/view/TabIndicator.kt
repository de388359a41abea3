/*
 * Draws a rounded underline that slides between two tab views. updateScroll records the source
 * view, the target view and a progress fraction, then requests a redraw. onDraw centres a bar of
 * underLineWidth under the source and moves it toward the target's centre by that fraction, plus
 * startOffset. Nothing is drawn until updateScroll has supplied both views.
 */
package com.bytedance.heycan.publish.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bytedance.heycan.publish.R
import com.bytedance.heycan.ui.dp

class TabIndicator(context: Context, attributeSet: AttributeSet?) :
    View(context, attributeSet) {
    private val paint = Paint()
    private val rect = RectF()
    var underLineWidth = dp(14f)
    var underLineRadius = dp(2f)
    var startOffset = 0

    private var fromView: View? = null
    private var toView: View? = null
    private var scrollOffset = 0f
    private var extraOffset = 0

    fun updateScroll(fromView: View, toView: View, scrollOffset: Float) {
        println("scroll: $scrollOffset")
        this.fromView = fromView
        this.toView = toView
        this.scrollOffset = scrollOffset
        invalidate()
    }

    init {
        paint.color = context.resources.getColor(R.color.text_black_h1)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val fromView = fromView
        val toView = toView
        if (fromView == null || toView == null) {
            return
        }
        // Uses integer division because both widths are Int. Example: a source at x=0, width 100,
        // and a 14px line gives 43. A target at x=100, width 100, gives 143, so at scrollOffset
        // 0.5 the bar starts at 93.
        val fromLine = fromView.x + (fromView.width - underLineWidth) / 2
        val toLine = toView.x + (toView.width - underLineWidth) / 2
        val offset =
            scrollOffset * (toLine - fromLine) + extraOffset + startOffset
        val r = underLineRadius.toFloat()
        val s = fromLine + offset
        // The bar fills the view's full height, so the view's own height sets the thickness of the
        // line.
        rect.set(s, 0f, s + underLineWidth, height.toFloat())
        canvas?.drawRoundRect(rect, r, r, paint)
    }
}
