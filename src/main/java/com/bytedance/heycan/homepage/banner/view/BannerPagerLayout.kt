/*
 * Gives the banner pager a fixed shape. After the normal measure pass it takes the offered width,
 * caps it at dp(400) and divides by 1.6333333f for the height. It then applies that size to itself
 * and to every child's layout params.
 */
package com.bytedance.heycan.homepage.banner.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.ui.view.RoundLinearLayout

class BannerPagerLayout(context: Context, attributeSet: AttributeSet?) :
    RoundLinearLayout(context, attributeSet) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (parentWidth > dp(400)) {
            parentWidth = dp(400)
        }
        // Example: an offered width of 980 px, under the cap, gives 980 / 1.6333333 ≈ 600 px of
        // height.
        val parentHeight = (parentWidth / 1.6333333f).toInt()
        setMeasuredDimension(parentWidth, parentHeight)
        // Super measured the children with their old params, so the new size takes effect on a
        // later layout pass.
        for (i in 0 until childCount) {
            getChildAt(i).apply {
                val params = layoutParams
                params.width = parentWidth
                params.height = parentHeight
                layoutParams = params
            }
        }
    }

}
