/*
 * Sizes a rounded linear container to a fixed banner shape: the width follows the parent's width
 * spec but is capped at 400dp, the height is that width divided by 1.6333333, and every child's
 * layout params are overwritten to the same size on each measure pass.
 */
package com.bytedance.heycan.homepage.view

import android.content.Context
import android.util.AttributeSet
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.view.RoundLinearLayout

class BannerPagerLayout(context: Context, attributeSet: AttributeSet?) :
    RoundLinearLayout(context, attributeSet) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w: Int = MeasureSpec.getSize(widthMeasureSpec).let {
            if (it > dp(400f)) {
                dp(400f)
            } else {
                it
            }
        }
        // Example: w = 980 gives 980 / 1.6333333 ≈ 600.00001, which truncates to h = 600.
        val h = (w / 1.6333333f).toInt()

        setMeasuredDimension(w, h)
        repeat(childCount) {
            val child = getChildAt(it)
            child.layoutParams = child.layoutParams.apply {
                width = w
                height = h
            }
        }
    }
}
