/*
 * Draws a horizontal tick ruler for choosing an angle between -maxAngle and +maxAngle (45) and
 * turns horizontal drags into angle changes. The ruler is drawn shifted by offset while the
 * highlight tick stays at the view centre. getAngleByOffset maps offset linearly onto the angle
 * with the sign flipped, so dragging right lowers the angle. onTouchEvent moves and clamps offset,
 * reports each changed angle to the listener with lastAngle as the old value, and snaps to zero on
 * release within half a degree. onDraw fires haptic feedback when the angle sits near a tick, and
 * currentAngle and resetAngle move the ruler from code without calling the listener.
 */
package com.bytedance.heycan.editor.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View

class AngleSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    /**
     * Pixel shift of the ruler, kept within ±getHalfWidth() while dragging. Positive values move
     * the ticks right and mean a negative angle.
     */
    var offset = 0f
    private var highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var tickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var majorTickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var selectedTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var edgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    //选中刻度线的颜色（高亮，暖黄色）
    private val highlightColor = Color.parseColor("#FBE100")
    //刻度线颜色（白色）
    private val tickColor = Color.parseColor("#FFFFFF")
    //渐变的结束颜色（透明）
    private val gradientColor = 0
    //渐变的开始颜色
    private val edgeColor = Color.parseColor("#181818")
    //最大角度，负值为-
    private val maxAngle = 45f
    //刻度的数量
    private val tickCount = 40
    /**
     * Degrees between neighbouring ticks: 45 / (40 / 2) = 2.25, so tick 20 on each side sits at
     * ±45.
     */
    private val angleStep = maxAngle / (tickCount / 2)
    //每隔几个刻度画一条粗刻度线
    private val majorInterval = 5
    //刻度线透明度
    private val tickAlpha = 255

    //高亮刻度线
    private val highlightStrokeWidth = dp(3)
    private val highlightHeight = dp(23)

    //普通刻度线
    private val minorTickWidth = dp(1)
    private val minorTickHeight = dp(10)

    //粗刻度线
    private val majorTickWidth = dp(1.5)
    private val majorTickHeight = dp(12)

    //选中角度数字与刻度线的偏移
    private val selectedTextOffset = dp(8)
    //最大角度和-最大角度数字与刻度线的偏移
    private val labelOffset = dp(8)

    //边缘绘制区域大小
    private val edgeWidth = dp(22)

    //相邻刻度线之间的间距
    private val tickSpacing = dp(9)

    init {
        setWillNotDraw(false)
        initPaints()
        isHapticFeedbackEnabled = true
    }

    //粗刻度数量
    private fun getMultiAngleCount() = tickCount / majorInterval + 1

    //普通刻度数量
    private fun getNoneMultiAngleCount() = tickCount - tickCount / majorInterval

    private fun getSelectAngleCenterX(): Float {
        return getCenterX()
    }

    private fun getSelectAngleCenterY(): Float {
        // The label baseline sits above the highlight tick, at half its height plus 5dp above the
        // vertical centre.
        return getCenterY() - highlightHeight / 2 - dp(5)
    }

    private fun getMaxAngleCenterY(): Float {
        return getCenterY() - majorTickHeight / 2 - dp(8)
    }

    //刻度条中间点X坐标
    private fun getCenterX(): Float {
        return (measuredWidth / 2).toFloat()
    }

    //刻度条中间点Y坐标
    private fun getCenterY(): Float {
        return (measuredHeight / 2).toFloat()
    }

    //刻度条半宽
    private fun getHalfWidth(): Float {
        // Integer division sets the counts: (9 - 1) / 2 = 4 major widths, 32 / 2 = 16 minor widths
        // and 20 spacings, plus half a major width for the zero tick. It depends only on dimension
        // values, not on the measured size, so angle-to-offset conversion works before layout.
        return (getMultiAngleCount() - 1)/2 * majorTickWidth + getNoneMultiAngleCount() / 2 * minorTickWidth + tickCount / 2 * tickSpacing + majorTickWidth / 2
    }

    /**
     * Both paths clear lastAngle. The animated path vibrates on every frame that is
     * not yet at 0.
     */
    fun resetAngle(animate: Boolean) {
        if (animate) {
            lastAngle = 0f
            // Runs from the current offset back to 0 over 200 ms, and the listener is not told
            // about the change.
            val va = ValueAnimator.ofFloat(offset, 0f)
            va.addUpdateListener {
                offset = it.animatedValue as Float
                if (offset != 0f) {
                    performHaptic()
                }
                invalidate()
            }
            va.duration = 200
            va.start()
        } else {
            offset = 0f
            lastAngle = 0f
            invalidate()
        }
    }

    var currentAngle: Float
        get() {
            return getAngleByOffset()
        }
        set(value) {
            // Inverts getAngleByOffset, so 22.5 gives an offset of -halfWidth / 2. The value is
            // not clamped to ±45, and the listener is not called.
            offset = -(value / maxAngle) * getHalfWidth()
            lastAngle = value
            invalidate()
        }

    private var lastTouchX = 0f
    /**
     * Angle last reported to the listener. It is passed as oldAngle to onAngleChanged and is reset
     * whenever the angle is set from code.
     */
    private var lastAngle = 0f
    /**
     * Tick angle that last triggered a haptic, so the same tick does not vibrate again until
     * another tick has.
     */
    private var lastHapticAngle = 0F

    /**
     * onDragStart comes on ACTION_DOWN, onAngleChanged on each move that changes the angle and on
     * the release snap, and onDragEnd on ACTION_UP or ACTION_CANCEL.
     */
    interface OnAngleChangedListener {
        fun onDragStart()
        fun onAngleChanged(oldAngle: Float, newAngle: Float)
        fun onDragEnd()
    }

    private var listener: OnAngleChangedListener? = null

    fun setOnAngleChangedListener(listener: OnAngleChangedListener) {
        this.listener = listener
    }

    private fun initPaints() {
        highlightPaint.color = highlightColor
        highlightPaint.style = Paint.Style.FILL
        highlightPaint.strokeWidth = highlightStrokeWidth

        tickPaint.color = tickColor
        tickPaint.alpha = tickAlpha
        tickPaint.style = Paint.Style.FILL
        tickPaint.strokeWidth = minorTickWidth

        majorTickPaint.color = tickColor
        majorTickPaint.alpha = tickAlpha
        majorTickPaint.style = Paint.Style.FILL
        majorTickPaint.strokeWidth = majorTickWidth

        selectedTextPaint.color = highlightColor
        selectedTextPaint.style = Paint.Style.FILL
        selectedTextPaint.strokeWidth = highlightStrokeWidth
        selectedTextPaint.textSize = dp(14)

        textPaint.color = tickColor
        textPaint.alpha = tickAlpha
        textPaint.style = Paint.Style.FILL
        textPaint.strokeWidth = majorTickWidth
        textPaint.textSize = dp(10)
    }

    /**
     * Compares magnitudes only, so a tick at 4.5 fires for a current angle of 4.6 or -4.6
     * (distance 0.1), while 5.1 (distance 0.6) does not.
     */
    private fun triggerHapticNearZero(angle: Float) {
        if (lastHapticAngle != angle) {
            val distanceToZero= Math.abs(Math.abs(getAngleByOffset()) - Math.abs(angle))
            if (distanceToZero in 0.0F..0.5F) {
                performHaptic()
                lastHapticAngle = angle
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // X position of the zero tick, shifted with the ruler. Every other tick is placed relative
        // to it.
        val centerX = getCenterX() + offset

        //0度刻度线
        drawRoundTick(canvas, centerX, majorTickWidth, majorTickHeight, majorTickPaint)
        //当前角度，接近最大角度时隐藏最大角度数字
        val angle = getAngleByOffset()
        val half = tickCount / 2
        // Draws the ticks in mirrored pairs for i = 1..20. Every fifth is a major tick, and the
        // outermost pair also carries the ±45 labels.
        for (i in 1..half) {
            val leftX = centerX - getTickX(i)
            val rightX = centerX + getTickX(i)

            val targetAngle = angleStep * i
            // Called for every tick on each redraw, so during a drag the view vibrates as the
            // angle comes within 0.5 of any tick's magnitude.
            triggerHapticNearZero(targetAngle)

            if (i % majorInterval != 0) {
                //普通刻度
                drawRoundTick(canvas, leftX, minorTickWidth, minorTickHeight, tickPaint)
                drawRoundTick(canvas, rightX, minorTickWidth, minorTickHeight, tickPaint)
            } else {
                //粗刻度
                if (i == tickCount / 2) {
                    //最左最右数字
                    drawRoundTick(canvas, leftX, majorTickWidth, majorTickHeight, majorTickPaint)
                    drawRoundTick(canvas, rightX, majorTickWidth, majorTickHeight, majorTickPaint)

                    val text = maxAngle.toInt().toString() + "°"
                    // Both labels hide while the angle is within 1 degree of either limit, e.g. at
                    // 44.5 or -44.2.
                    if (Math.abs(Math.abs(angle) - maxAngle) > 1) {
                        canvas.drawText(
                            text,
                            measureCenteredX(text, rightX, textPaint),
                            getMaxAngleCenterY(),
                            textPaint
                        )
                    }
                    val negText = "-$text"
                    if (Math.abs(Math.abs(angle) - maxAngle) > 1) {
                        canvas.drawText(
                            negText,
                            measureCenteredX(negText, leftX, textPaint),
                            getMaxAngleCenterY(),
                            textPaint
                        )
                    }

                } else {

                    drawRoundTick(canvas, leftX, majorTickWidth, majorTickHeight, majorTickPaint)
                    drawRoundTick(canvas, rightX, majorTickWidth, majorTickHeight, majorTickPaint)
                }
            }

        }
        //偏离0度时0度刻度上方的圆点
        if (angle > 1 || angle < -1) {
            canvas.drawCircle(centerX, getMaxAngleCenterY(), dp(2), textPaint)
        }
        //选中刻度线
        drawRoundTick(
            canvas,
            getCenterX(),
            highlightStrokeWidth,
            highlightHeight,
            highlightPaint
        )

        //接近0度时振动
        triggerHapticNearZero(0F)

        //绘制选中角度值
        drawSelectedLabel(canvas)

        drawEdges(canvas)
    }

    /**
     * New gradient shaders are built on every draw. The left strip fades from edgeColor to
     * gradientColor across edgeWidth and the right strip fades the other way, each covering
     * ±edgeWidth around the vertical centre.
     */
    private fun drawEdges(canvas: Canvas) {
        edgePaint.shader = LinearGradient(
            0f,
            0f,
            edgeWidth,
            0f,
            edgeColor,
            gradientColor,
            Shader.TileMode.REPEAT
        )
        canvas.drawRect(
            0f,
            getCenterY() - edgeWidth,
            edgeWidth,
            getCenterY() + edgeWidth,
            edgePaint
        )

        edgePaint.shader = LinearGradient(
            width - edgeWidth,
            0f,
            width.toFloat(),
            0f,
            gradientColor,
            edgeColor,
            Shader.TileMode.REPEAT
        )
        canvas.drawRect(
            width - edgeWidth,
            getCenterY() - edgeWidth,
            width.toFloat(),
            getCenterY() + edgeWidth,
            edgePaint
        )
    }

    private fun drawRoundTick(
        canvas: Canvas,
        x: Float,
        width: Float,
        height: Float,
        paint: Paint
    ) {
        // The corner radius is half the width, so each tick, centred on x and on the view's
        // vertical centre, has fully rounded ends.
        canvas.drawRoundRect(
            x - width / 2,
            getCenterY() - height / 2,
            x + width / 2,
            getCenterY() + height / 2,
            width / 2,
            width / 2,
            paint
        )
    }

    private fun drawSelectedLabel(canvas: Canvas) {
        val angle = getAngleByOffset()

        // Small values are shown as 0 because %.0f would print -0.3 as "-0".
        val value = if (angle in -0.5F..0.5F) 0F else angle

        val text = String.format("%.0f", value) + "°"
        canvas.drawText(
            text,
            measureCenteredX(text, getSelectAngleCenterX(), selectedTextPaint),
            getSelectAngleCenterY() - selectedTextOffset / 2,
            selectedTextPaint
        )
    }

    private fun measureCenteredX(text: String, centerX: Float, paint: Paint): Float {
        // Centres the whole text on centerX, then shifts it right by half a degree sign, so the
        // digits rather than the full string sit over the tick.
        return centerX - paint.measureText(text) / 2 + paint.measureText("°") / 2
    }

    private fun getAngleByOffset(): Float {
        // A linear mapping with the sign flipped afterwards: offset = halfWidth / 2 gives -22.5,
        // and offset = -halfWidth gives 45.
        val angle = offset / getHalfWidth() * maxAngle
        // Returns a plain 0 so that negating does not produce -0f, which would format with a minus
        // sign.
        if (angle == 0f) return 0f
        return -angle
    }

    private fun getTickX(i: Int): Float {
        if (i == 0) {
            return 0f
        }
        // Offset of tick i from the zero tick's centre. For i = 5, majorCount = 1 and minorCount = 3.
        val majorCount = i / majorInterval
        val minorCount = i - 1 - majorCount
        val width = if (i % majorInterval == 0) majorTickWidth else minorTickWidth
        return majorCount * majorTickWidth + minorCount * minorTickWidth + i * tickSpacing + width / 2 + majorTickWidth / 2
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                listener?.onDragStart()
                lastTouchX = event.x
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                // Movement since the previous event, so offset accumulates across the drag. Moving
                // right raises offset and lowers the angle.
                val offsetX = x - lastTouchX
                // Clamps to ±halfWidth, which is ±maxAngle. The side comes from the sign of the
                // new offset.
                if (Math.abs(offset + offsetX) >= getHalfWidth()) {
                    val direction = if (offset + offsetX < 0) -1 else 1
                    offset = getHalfWidth() * direction
                } else {
                    offset += offsetX
                }
                val angle = getAngleByOffset()
                // Only changes are reported, so further moves while pinned at a limit send
                // nothing.
                if (lastAngle != angle) {
                    listener?.onAngleChanged(lastAngle, angle)
                    lastAngle = angle
                }
                invalidate()
                lastTouchX = x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                //-0.5,0.5之间自动吸附
                val angle = getAngleByOffset()
                // Snapping reports (lastAngle, 0) and vibrates even when the angle was already 0,
                // e.g. after a tap with no movement.
                if (angle in -0.5F..0.5F) {
                    offset = 0F
                    listener?.onAngleChanged(lastAngle, 0F)
                    lastAngle = 0F
                    performHaptic()
                }
                invalidate()
                listener?.onDragEnd()
            }

        }
        // Consumes every event so the rest of the gesture keeps coming to this view.
        return true
    }

    fun performHaptic() {
        // Uses the long-press constant and asks to ignore the global haptic setting.
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
    }

}
