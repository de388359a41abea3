/*
 * Forces the layout into a square whose side equals the width granted by the parent, so the
 * requested height never affects the final size.
 */
package com.bytedance.heycan.ui.view.layout

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class SquareConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = ConstraintLayout.getDefaultSize(0, widthMeasureSpec)
        val height = ConstraintLayout.getDefaultSize(0, heightMeasureSpec)
        setMeasuredDimension(width, height)

        // 以测量后的宽度作为宽高，保持正方形
        val side = measuredWidth
        // Both dimensions get the same EXACTLY spec, so a width of AT_MOST 300 with a height of
        // EXACTLY 800 measures 300 by 300, and an UNSPECIFIED width gives a side of 0.
        val squareSpec =
            MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY)
        super.onMeasure(squareSpec, squareSpec)
    }
}
