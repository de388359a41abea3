/*
 * An abstract View that draws a selection frame over an element: four lines joining corner points
 * that subclasses supply through setCornerPoints, plus dark round buttons with icons at the
 * corners. attach adds the view to a parent once and positions it through updateBound, which sets
 * x, y and the layout size when the parent is a FrameLayout. The first measure pass after attach
 * records the view's original width and height. onDraw draws nothing unless the view is selected,
 * needDrawBound is true and all four corners are set, and editorMode cuts the buttons from four to
 * two.
 */
package com.bytedance.heycan.editor.view.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.dp
import kotlin.math.sqrt

abstract class ElementBorderView(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {
    protected val LINE_WIDTH = dp(0.5f).toFloat()
    protected val BUTTON_RADIUS = dp(12.5f).toFloat()

    /**
     * Lets attach run only once; no code here resets it to false.
     */
    @JvmField
    var attached = false
    /**
     * Created in attach, so calling updateBound or distanceFromCenter before attach fails on the
     * uninitialized lateinit property.
     */
    protected lateinit var mViewBound: RectF
    protected lateinit var viewLayoutParams: FrameLayout.LayoutParams

    protected var leftTopPoint: PointF? = null
    protected var leftBottomPoint: PointF? = null
    protected var rightTopPoint: PointF? = null
    protected var rightBottomPoint: PointF? = null

    /**
     * Filled by onMeasure from the first measurement taken after attach sets sizePending.
     */
    protected var mOriginWidth: Float = 0f
    protected var mOriginHeight: Float = 0f
    private var sizePending = false

    companion object

    /**
     * Each of these flags calls invalidate from its setter, so changing one triggers a redraw.
     */
    var needDrawBound = true
        set(value) {
            field = value
            invalidate()
        }

    var needDrawIcon = true
        set(value) {
            field = value
            invalidate()
        }

    var editorMode = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Renders the drawable into an ARGB_8888 bitmap at its intrinsic size; if the resource yields
     * no drawable, bitmap stays null and drawButtonIcons skips that button.
     */
    inner class IconBitmap(resId: Int) {
        @JvmField
        var bitmap: Bitmap? = null

        private fun drawToBitmap(drawable: Drawable): Bitmap {
            val bitmap =
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        init {
            ResourcesCompat.getDrawable(resources, resId, null)?.let {
                bitmap = drawToBitmap(it)
            }
        }
    }

    private val bmpClose by lazy { IconBitmap(R.drawable.ic_text_close) }
    private val bmpEdit by lazy { IconBitmap(R.drawable.ic_text_edit) }
    private val bmpCopy by lazy { IconBitmap(R.drawable.ic_text_copy) }
    private val bmpRotate by lazy { IconBitmap(R.drawable.ic_text_rotate) }


    private val borderPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Alpha 204 of 255 gives white at 80 percent opacity.
            color = Color.argb(204, 255, 255, 255)
            style = Paint.Style.STROKE
            strokeWidth = LINE_WIDTH
        }
    }
    private val buttonBkgPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(255, 16, 16, 16)
            style = Paint.Style.FILL
        }
    }

    fun attach(
        parent: ViewGroup,
        rect: RectF,
        params: FrameLayout.LayoutParams
    ) {
        // A repeated call returns here and leaves the current bound unchanged.
        if (attached) return
        attached = true
        sizePending = true
        mViewBound = RectF()
        viewLayoutParams = params
        // The view is added before updateBound so that parent is set; otherwise updateLayout's
        // FrameLayout cast finds nothing and the view is not moved.
        parent.addView(this, params)
        updateBound(rect)
    }

    fun updateBound(rect: RectF) {
        mViewBound.set(rect)
        updateLayout()
    }

    /**
     * Returns -1 for points outside mViewBound, which is in the parent's coordinates; for a bound
     * of 0,0,100,100 and the point (30,60), dx is -20 and dy is 10, giving sqrt(500), about 22.36.
     */
    fun distanceFromCenter(x: Float, y: Float): Float {
        if (!mViewBound.contains(x, y)) return -1f
        val dx = x - mViewBound.centerX()
        val dy = y - mViewBound.centerY()
        return sqrt(dx * dx + dy * dy)
    }

    protected fun setCornerPoints(
        lt: PointF,
        lb: PointF,
        rt: PointF,
        rb: PointF
    ) {
        // Existing PointF objects are overwritten in place and only allocated the first time, so
        // the caller's PointF instances are never kept.
        leftTopPoint?.set(lt) ?: run {
            leftTopPoint = PointF(lt.x, lt.y)
        }
        leftBottomPoint?.set(lb) ?: run {
            leftBottomPoint = PointF(lb.x, lb.y)
        }
        rightTopPoint?.set(rt) ?: run {
            rightTopPoint = PointF(rt.x, rt.y)
        }
        rightBottomPoint?.set(rb) ?: run {
            rightBottomPoint = PointF(rb.x, rb.y)
        }
    }

    private fun recycleBitmaps() {
        bmpClose.bitmap?.recycle()
        bmpCopy.bitmap?.recycle()
        bmpEdit.bitmap?.recycle()
        bmpRotate.bitmap?.recycle()
    }

    private fun updateLayout() {
        (parent as? FrameLayout)?.let {
            x = mViewBound.left
            y = mViewBound.top
            // Sizes are truncated by toInt, so a width of 99.7 becomes 99.
            viewLayoutParams.width = mViewBound.width().toInt()
            viewLayoutParams.height = mViewBound.height().toInt()
            it.updateViewLayout(this, viewLayoutParams)
        }
    }

    private fun drawBorder(canvas: Canvas) {
        // Joins lt to rt, rt to rb, rb to lb and lb back to lt, closing the quad; the !! holds
        // because onDraw returns early when any corner is null.
        for (i in 0..3) {
            val p1 = when (i) {
                0 -> leftTopPoint
                1 -> rightTopPoint
                2 -> rightBottomPoint
                else -> leftBottomPoint
            }!!
            val p2 = when (i) {
                0 -> rightTopPoint
                1 -> rightBottomPoint
                2 -> leftBottomPoint
                else -> leftTopPoint
            }!!
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, borderPaint)
        }
    }

    private fun drawButtonBackgrounds(canvas: Canvas) {
        for (idx in getDrawButtonIdx()) {
            // This corner mapping must match the index meanings listed above getDrawButtonIdx and
            // the bitmap mapping in drawButtonIcons.
            val point = when (idx) {
                0 -> leftTopPoint
                1 -> leftBottomPoint
                2 -> rightTopPoint
                else -> rightBottomPoint
            }!!
            canvas.drawCircle(point.x, point.y, BUTTON_RADIUS, buttonBkgPaint)
        }
    }

    private fun drawButtonIcons(canvas: Canvas) {
        for (idx in getDrawButtonIdx()) {
            val bitmap = when (idx) {
                0 -> bmpClose.bitmap
                1 -> bmpCopy.bitmap
                2 -> bmpEdit.bitmap
                else -> bmpRotate.bitmap
            }
            if (bitmap == null)
                continue

            val point = when (idx) {
                0 -> leftTopPoint
                1 -> leftBottomPoint
                2 -> rightTopPoint
                else -> rightBottomPoint
            }!!
            // the icon ends up centred on its corner point
            val drawPoint = PointF(
                point.x + bitmap.width / 2.0f,
                point.y + bitmap.height / 2.0f
            )
            // For a corner at (40,40) and a 24px bitmap, drawPoint is (52,52), so drawing starts
            // at (28,28) and spans 28 to 52 on each axis.
            canvas.drawBitmap(
                bitmap,
                drawPoint.x - bitmap.width,
                drawPoint.y - bitmap.height,
                borderPaint
            )
        }
    }

    // Button indices: 0 close (left top), 1 copy (left bottom), 2 edit (right top), 3 rotate (right bottom)
    private fun getDrawButtonIdx(): ArrayList<Int> {
        val ret = ArrayList<Int>()
        // In editor mode only close (left top) and rotate (right bottom) are drawn.
        if (editorMode) {
            ret.add(0)
            ret.add(3)
        } else {
            ret.add(0)
            ret.add(1)
            ret.add(2)
            ret.add(3)
        }
        return ret
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only the first measurement after attach is recorded; later layout changes leave the
        // original size alone.
        if (sizePending) {
            mOriginWidth = measuredWidth.toFloat()
            mOriginHeight = measuredHeight.toFloat()
            sizePending = false
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas == null || !isSelected || !needDrawBound || leftTopPoint == null || leftBottomPoint == null || rightTopPoint == null || rightBottomPoint == null) return
        drawBorder(canvas)
        // Backgrounds go first so that each icon is painted on top of its circle.
        if (needDrawIcon) {
            drawButtonBackgrounds(canvas)
        }
        if (needDrawIcon) {
            drawButtonIcons(canvas)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Recycles the icon bitmaps when the view leaves the window.
        recycleBitmaps()
    }
}
