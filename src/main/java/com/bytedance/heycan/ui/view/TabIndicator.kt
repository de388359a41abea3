/*
 * Draws a rounded bar that slides between two tab views as paging progresses. `updateScroll`
 * stores the source view, the target view and the progress, then invalidates. `onDraw` centers the
 * bar under `fromView` and moves it along the distance to `toView`'s centered position. Color,
 * width and corner radius come from XML attributes, with defaults of black, 14dp and 2dp.
 */
package com.bytedance.heycan.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.dp

class TabIndicator(context: Context, private val attributes: AttributeSet?) : View(context, attributes)
{
    companion object
    {
        // This constant is added to every offset. The local of the same name in `onDraw` shadows
        // it, so the code refers to it as `TabIndicator.baseOffset`.
        private const val baseOffset = 0

        private val defaultIndicatorWidth = 14.dp
        private val defaultCornerRadius = 2.dp
    }

    private val paint = Paint() // 画笔
    private val indicatorRect = RectF() // 指示器的RectF
    private var fromView: View? = null // 由哪一个View变成toView
    private var toView: View? = null // 即将成为toView的View
    private var scrollOffset = 0f // 由左到右：0一直变化到1，恰好是指示器从fromView移动到toView的过程
    /**
     * This is added to the computed offset as a fixed shift in pixels.
     */
    private var extraOffset = 0 // 最终偏移量包含【基础偏移量】和【额外偏移量】

    @ColorInt
    private var indicatorColor: Int = 0
    private var cornerRadius = 0f
    private var indicatorWidth = 0f

    init
    {
        val typeArray = context.obtainStyledAttributes(
            attributes,
            intArrayOf(R.attr.cornerRadius, R.attr.indicatorColor, R.attr.indicatorWidth)
        )
        indicatorColor = typeArray.getColor(1, Color.BLACK)
        cornerRadius = typeArray.getDimension(0, defaultCornerRadius.toFloat())
        indicatorWidth = typeArray.getDimension(2, defaultIndicatorWidth.toFloat())
        typeArray.recycle()

        paint.color = indicatorColor
    }

    /**
     * @param fromView 需要被转换到toView的fromView
     * @param toView 最终成为toView
     * @param scrollOffset 由左到右： 0一直变化到1，恰好是指示器从fromView移动到toView的过程
     */
    fun updateScroll(fromView: View, toView: View, scrollOffset: Float)
    {
        println("scroll: $scrollOffset")
        this.fromView = fromView
        this.toView = toView
        this.scrollOffset = scrollOffset
        invalidate()
    }

    override fun onDraw(canvas: Canvas)
    {
        super.onDraw(canvas)

        val from = fromView
        val to = toView
        // Nothing is drawn until `updateScroll` has been called at least once.
        if (from != null && to != null)
        {
            // 指示器的X轴坐标计算方式：baseX + offset
            val baseX = from.x + (from.width - indicatorWidth) / 2
            // baseOffset是指示器从fromView居中位置移动到toView居中位置的总距离
            val baseOffset = to.x + (to.width - indicatorWidth) / 2 - baseX
            // For example, with `fromView` at x 0 and width 100, `toView` at x 100 and width 100,
            // and an indicator width of 14: baseX is 43, the distance is 100, and at progress 0.5
            // the offset is 50, so the bar spans 93 to 107.
            val offset = scrollOffset * baseOffset + extraOffset + TabIndicator.baseOffset

            // The bar fills the view's full height, and only its horizontal position moves.
            indicatorRect.set(baseX + offset, 0f, baseX + offset + indicatorWidth, height.toFloat())
            canvas?.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, paint)
        }
    }
}
