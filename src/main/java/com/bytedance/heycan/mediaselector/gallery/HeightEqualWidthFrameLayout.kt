package com.bytedance.heycan.mediaselector.gallery

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 高度等于宽度 的[FrameLayout]
 */
class HeightEqualWidthFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the width's spec for the height too, so a 300px-wide cell measures 300px
        // tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
