/*
 * Clips the image view's drawing to a rounded rectangle whose radius comes from the `radius`
 * attribute. The path is rebuilt in each `onLayout`, and each draw clips inside a saved canvas
 * state.
 */
package com.bytedance.heycan.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bytedance.heycan.R

class RoundImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
{

	private val path = Path()

	private val rect = RectF()

	private var radius: Float = context.obtainStyledAttributes(
		attrs,
		intArrayOf(R.attr.radius)
	).run {
		// The pixel offset truncates the dimension, so 10.7px becomes 10f. A missing attribute
		// gives 0, which means square corners.
		val radius = getDimensionPixelOffset(0, 0).toFloat()
		recycle()
		return@run radius
	}

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
	{
		path.reset()
		rect.set(0f, 0f, this.width.toFloat(), height.toFloat())
		path.addRoundRect(rect, radius, radius, Path.Direction.CW)
	}

	override fun draw(canvas: Canvas)
	{
		canvas?.let {
			// Saving the canvas and restoring it in `finally` keeps the clip from reaching later
			// drawing, even if `super.draw` throws.
			val atCount = it.save()
			it.clipPath(path)
			try
			{
				super.draw(canvas)
			}
			finally
			{
				it.restoreToCount(atCount)
			}
		}
	}
}
