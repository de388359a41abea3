/*
 * Clips its own drawing and its children's to a rounded rectangle; despite the name, it extends
 * LinearLayout. The path is rebuilt on each layout from the view's size. `draw` applies the clip
 * whenever the radius is positive, and `setRoundLayoutRadius` changes the radius and triggers a
 * redraw.
 */
package com.bytedance.heycan.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.dp

open class RoundFrameLayout @SuppressLint("CustomViewStyleable") constructor(
        context: Context,
        attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    private val drawFilter =
            PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * The 16dp default holds only without `attrs`. With `attrs` present, a missing attribute gives
     * 0, which turns clipping off.
     */
    private var cornerRadius: Float = 16f.dp()
    private var path: Path = Path()
    private var rect: RectF = RectF()

    init {
        // This is needed so the layout's `draw` override is called.
        setWillNotDraw(false)
        attrs?.let { it ->
            context.obtainStyledAttributes(it, intArrayOf(R.attr.cornerRadius)).apply {
                cornerRadius = getDimensionPixelSize(0, 0).toFloat()
                recycle()
            }
        }
    }

    private fun updatePath() {
        path.reset()
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    /**
     * The path is rebuilt at once from the current `rect`, which is empty before the first layout.
     */
    fun setRoundLayoutRadius(newRadius: Float) {
        cornerRadius = newRadius
        updatePath()
        postInvalidate()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The rect spans the full view bounds, so a 100x50 view gives the rect 0,0,100,50.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        updatePath()
    }

    override fun draw(canvas: Canvas) {
        // A radius of zero or below leaves the canvas unclipped.
        if (cornerRadius > 0) {
            canvas.drawFilter = drawFilter
            canvas.clipPath(path)
        }
        super.draw(canvas)
    }
}
