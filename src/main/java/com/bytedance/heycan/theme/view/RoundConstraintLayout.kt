/*
 * ConstraintLayout that clips its background and children to a rounded rectangle. The radius comes
 * from the cornerRadius attribute or from setRoundLayoutRadius. onLayout rebuilds the clip path
 * from the view bounds, and draw() applies it before anything is painted.
 */
package com.bytedance.heycan.theme.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.heycan.R

class RoundConstraintLayout : ConstraintLayout {
    /**
     * The default is in pixels and is used only when no attribute set is passed.
     */
    private var cornerRadius = 16f
    private var path = Path()
    private var rect = RectF()
    private val drawFilter =
        PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    companion object {}

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        // ViewGroups skip draw() by default, and draw() must run for the clip to apply.
        setWillNotDraw(false)

        attributeSet?.let {
            context.obtainStyledAttributes(
                attributeSet, intArrayOf(R.attr.cornerRadius)
            ).apply {
                // When an attribute set exists but lacks cornerRadius, this gives 0, which turns
                // clipping off.
                cornerRadius = getDimensionPixelSize(0, 0).toFloat()
                recycle()
            }
        }

    }

    private fun updateRoundPath() {
        path.reset()
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    /**
     * Before the first layout the rect is empty, so the path stays empty until onLayout rebuilds
     * it.
     */
    fun setRoundLayoutRadius(radius: Float) {
        cornerRadius = radius
        updateRoundPath()
        postInvalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The rect spans the full view bounds, 0..width and 0..height.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        updateRoundPath()
    }


    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    /**
     * The clip is set before super.draw, so it covers the background, the children and the
     * foreground. The filter adds anti-alias and bitmap-filter flags to the paints used.
     */
    override fun draw(canvas: Canvas) {
        if (cornerRadius > 0f) {
            canvas.drawFilter = drawFilter
            canvas.clipPath(path)
        }
        super.draw(canvas)
    }
}
