/*
 * When an attribute set is present, builds a rounded GradientDrawable background from XML
 * attributes for fill color, corner radius and stroke, then sets the inherited press-effect flag.
 * With a null attribute set, neither the background nor the flag is touched.
 */
package com.bytedance.heycan.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import com.bytedance.heycan.R

open class RoundBackgroundRelativeLayout(
	context: Context, attributeSet: AttributeSet?
) : PressRelativeLayout(context, attributeSet)
{
	init
	{
		attributeSet?.let {
			val typeArray = context.obtainStyledAttributes(
				it,
				intArrayOf(
					R.attr.enablePressEffect,
					R.attr.roundBackgroundColor,
					R.attr.roundBackgroundRadius,
					R.attr.roundStrokeColor,
					R.attr.roundStrokeWidth,
				)
			)

			// Indices follow the array order above. Missing attributes fall back to a transparent
			// fill and stroke, radius 0 and a stroke width of -1.
			val backgroundColor = typeArray.getColor(1, Color.TRANSPARENT)
			val roundStrokeColor = typeArray.getColor(3, Color.TRANSPARENT)
			val roundStrokeSize = typeArray.getInt(4, -1)
			val roundBackgroundRadius = typeArray.getDimension(2, 0f)
			background = GradientDrawable().apply {
				setColor(backgroundColor)
				cornerRadius = roundBackgroundRadius
				setStroke(roundStrokeSize, roundStrokeColor)
			}

			// The press effect stays off unless the attribute is present and true.
			enablePressEffect = typeArray.getBoolean(0, false)

			typeArray.recycle()
		}
	}
}
