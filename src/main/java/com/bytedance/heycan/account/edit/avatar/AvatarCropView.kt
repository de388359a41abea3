/*
 * Draws a bitmap and lets the user drag and pinch-zoom it under a dimmed overlay with a clear
 * circle, whose diameter is the view width, centred in the view. onMeasure sizes the image so its
 * shorter side equals the view width and resets zoom. onTouchEvent only updates offsetX, offsetY
 * and scale. onDraw turns that state into the image rectangle, and constrainBounds clamps it so no
 * image edge moves inside the circle's bounding square, writing the clamped position back into the
 * offsets. getBitmapParams converts the same state into that square's corners as fractions of the
 * drawn image.
 */
package com.bytedance.heycan.account.edit.avatar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Shows a bitmap under a circular mask; the bitmap can be dragged and pinch-zoomed.
 */
class AvatarCropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context,
    attrs,
    defStyleAttr
) {

    private var isDragging: Boolean = false
    private var bitmap: Bitmap? = null
    private var bitmapWidth: Float = 0f
    private var bitmapHeight: Float = 0f

    private var viewWidth: Float = 0f
    private var viewHeight: Float = 0f

    /**
     * Doubled wherever the code needs the view width or circle diameter.
     */
    private var halfViewWidth: Float = 0f

    /**
     * Image size at scale 1: the shorter bitmap side is fitted to the view width, and the other
     * side keeps the aspect ratio.
     */
    private var scaledWidth: Float = 0f
    private var scaledHeight: Float = 0f

    private var imageLeft: Float = 0f
    private var imageRight: Float = 0f
    private var imageTop: Float = 0f
    private var imageBottom: Float = 0f

    private var translateLUX: Float = 0f
    private var translateLUY: Float = 0f
    private var translateRDX: Float = 0f
    private var translateRDY: Float = 0f

    private var lastTouchX: Float = 0f
    private var lastTouchY: Float = 0f
    /**
     * Pan in pixels, added after the centred zoom; constrainBounds may overwrite it.
     */
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val overlayColor = Color.parseColor("#99000000")

    /**
     * SRC_OUT keeps only the part of the layer the new shape does not cover, so drawing the circle
     * with it punches a clear hole in the overlay.
     */
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
    private val srcRect = Rect()
    private val destRect = Rect()

    /**
     * Finger distance recorded when the second pointer goes down; every zoom step compares against
     * it.
     */
    private var startSpan = 1f
    private var scale = 1f

    init {
        initPaint()
    }

    private fun initPaint() {
        maskPaint.color = overlayColor
        maskPaint.style = Paint.Style.FILL_AND_STROKE
    }

    override fun onDraw(canvas: Canvas) {
        // Zoom is centred on the unscaled image: at scale 2 with scaledWidth 1080, the left edge
        // sits at -540 before offsetX is added.
        imageLeft = ((scaledWidth - scaledWidth * scale) / 2) + offsetX
        imageRight = imageLeft + (scaledWidth * scale)
        imageTop = ((scaledHeight - scaledHeight * scale) / 2) + offsetY
        imageBottom = imageTop + (scaledHeight * scale)

        constrainBounds()
        drawContent(canvas)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        viewWidth = measuredWidth.toFloat()
        viewHeight = measuredHeight.toFloat()

        halfViewWidth = viewWidth / 2

        // Every new measure, including the one triggered by setImageBitmap, drops the zoom but
        // keeps the pan offsets.
        scale = 1f

        bitmap?.let {
            bitmapWidth = it.width.toFloat()
            bitmapHeight = it.height.toFloat()
        }
        // Example: a 1000x2000 bitmap in a 1080-wide view gives 1080x2160, while a 2000x1000
        // bitmap gives 2160x1080.
        if (bitmapHeight > bitmapWidth) {
            scaledWidth = halfViewWidth * 2
            scaledHeight = scaledWidth / bitmapWidth * bitmapHeight
        } else {
            scaledHeight = halfViewWidth * 2
            scaledWidth = scaledHeight * bitmapWidth / bitmapHeight
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.onTouchEvent(event)
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Dragging starts only with a fresh first finger; after a second finger lands it
                // stays off until the next ACTION_DOWN, so lifting one finger does not resume
                // panning.
                isDragging = true
                lastTouchX = event.x
                lastTouchY = event.y
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                isDragging = false
                startSpan = getPointerDistance(event)
            }

            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount == 2) {
                    val currentSpan = getPointerDistance(event)
                    // The ratio is taken against startSpan, not the previous event, and each move
                    // multiplies scale by its sixteenth root; with fingers held at twice the start
                    // distance, every event grows scale by about 4.4 percent until it reaches 4.
                    var newScale = (1.0 * currentSpan / startSpan).pow(0.0625).toFloat()
                    scale *= newScale
                    if (scale > 4) {
                        scale = 4f
                    }
                    if (scale < 1) {
                        scale = 1f
                    }
                } else if (event.pointerCount == 1 && isDragging) {
                    val touchX = event.x
                    val touchY = event.y

                    val distanceX = touchX - lastTouchX
                    val distanceY = touchY - lastTouchY

                    offsetX += distanceX
                    offsetY += distanceY

                    lastTouchX = touchX
                    lastTouchY = touchY
                }
            }
        }
        // Returning true claims the gesture, so later move and pointer events keep arriving here.
        super.onTouchEvent(event)
        return true
    }

    fun setImageBitmap(bm: Bitmap) {
        bitmap = bm
        // Makes onMeasure run again, which reads the new bitmap size and rescales.
        requestLayout()
    }

    /**
     * Each branch pins one edge to the circle's bounding square and rewrites the offset so onDraw
     * rebuilds that same edge next frame. For example, when imageLeft > 0, offsetX = scaledWidth *
     * (scale - 1) / 2 gives imageLeft = 0 exactly. The square spans x from 0 to the view width,
     * and y from (viewHeight - viewWidth) / 2 to (viewHeight + viewWidth) / 2.
     */
    private fun constrainBounds() {
        if (imageLeft > 0) {
            imageRight -= imageLeft
            imageLeft = 0f
            offsetX = (scaledWidth * (scale - 1)) / 2
        }
        if (imageRight < 2 * halfViewWidth) {
            imageLeft -= imageRight - halfViewWidth * 2
            offsetX = (scaledWidth * (1 - scale)) / 2
            // For a wide bitmap, scaledHeight equals the view width, so this term makes the right
            // edge land on the view width rather than on scaledWidth.
            if (bitmapHeight < bitmapWidth) {
                offsetX += (scaledHeight - scaledWidth)
            }
            imageRight = halfViewWidth * 2
        }
        if (imageTop > (viewHeight - viewWidth) / 2) {
            imageBottom -= imageTop - (viewHeight - viewWidth) / 2
            offsetY =
                (scaledHeight * (scale - 1) + viewHeight - viewWidth) / 2
            imageTop = (viewHeight - viewWidth) / 2
        }
        if (imageBottom < viewHeight / 2 + viewWidth / 2) {
            imageTop -= imageBottom - (viewHeight + viewWidth) / 2
            offsetY =
                (-scaledHeight * (scale + 1) + viewWidth + viewHeight) / 2
            imageBottom = (viewHeight + viewWidth) / 2
        }
    }

    private fun drawContent(canvas: Canvas) {
        srcRect.set(0, 0, bitmapWidth.toInt(), bitmapHeight.toInt())
        destRect.set(
            imageLeft.toInt(),
            imageTop.toInt(),
            imageRight.toInt(),
            imageBottom.toInt()
        )
        bitmap?.let { canvas.drawBitmap(it, srcRect, destRect, bitmapPaint) }
        // Asking for another draw from inside onDraw keeps frames coming; onTouchEvent never
        // invalidates, so this is how drag and zoom reach the screen.
        invalidate()
        // The overlay and circle go into a separate layer, so SRC_OUT clears only the overlay and
        // not the bitmap beneath it.
        canvas.saveLayer(0f, 0f, viewWidth, viewHeight, null)
        canvas.drawRect(0f, 0f, viewWidth, viewHeight, maskPaint)
        maskPaint.xfermode = clearXfermode
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, maskPaint)
        // Reset so the next frame's full-view overlay draws normally.
        maskPaint.xfermode = null
        canvas.restore()
    }


    private fun getPointerDistance(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = (event.getY(0) - event.getY(1)).toDouble()
        return sqrt(x * x + y * y).toFloat()
    }


    /**
     *
     * -- 0.5 * (scaledHeight * (scale - 1) + viewHeight - viewWidth) - offsetY --
     * ------------------------------------------------------------------------   = translateLUY
     * ------- scaledHeight * scale ----------------------------------------------
     *
     * -- 0.5 * (scaledHeight * (scale - 1) + viewHeight + viewWidth) - offsetY --
     * ------------------------------------------------------------------------   = translateRDY
     * ------- scaledHeight * scale ----------------------------------------------
     *
     * -- 0.5 * scaledWidth * (scale - 1) - offsetX --
     * ---------------------------------------------   = translateLUX
     * ------- scaledWidth * scale -------------------
     *
     * -- 0.5 * scaledWidth * (scale - 1) - offsetX + viewWidth --
     * ---------------------------------------------------------   = translateRDX
     * ------- scaledWidth * scale ---------------------------
     */
    fun getBitmapParams(): AvatarCropData {
        // Example: for a 1080x1920 view, a bitmap fitted to 1080x2160, scale 1 and no offsets, the
        // square's top is 420 px below the image top. That gives translateLUY 420/2160 ≈ 0.194 and
        // translateRDY 1500/2160 ≈ 0.694, while translateLUX is 0 and translateRDX is 1.
        translateLUY =
            (-offsetY + (scaledHeight * (scale - 1) + viewHeight - viewWidth) / 2) / (scaledHeight * scale)
        translateRDY =
            (-offsetY + (scaledHeight * (scale - 1) + viewHeight + viewWidth) / 2) / (scaledHeight * scale)

        // The numerator equals minus imageLeft, so this is the view's left edge measured from the
        // image's left edge as a fraction of the drawn width; translateRDX adds the view width to
        // that distance.
        translateLUX =
            (-offsetX + 0.5f * scaledWidth * (scale - 1)) / (scaledWidth * scale)

        translateRDX =
            (-offsetX + 0.5f * scaledWidth * (scale - 1) + viewWidth) / (scaledWidth * scale)

        // Both size fields get the view width, since the crop is a square of the circle's
        // diameter; path keeps its default, and the activity's copy keeps its own path.
        return AvatarCropData(
            viewWidth.toInt(),
            viewWidth.toInt(),
            translateLUX,
            translateLUY,
            translateRDX,
            translateRDY
        )
    }

    companion object
}
