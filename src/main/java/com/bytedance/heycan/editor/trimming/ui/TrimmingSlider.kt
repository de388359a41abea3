/*
 * Draws the lower trimming bar: a row of frame thumbnails between two draggable handle bitmaps,
 * with top and bottom border strips, a dimming mask and the selected-duration text. A touch drag
 * moves one handle in pixel space (moveLeft/moveRight). notifyMoveChange turns those pixels into
 * selectStart/selectDuration as fractions of innerBar.width times sliderDuration and reports them
 * through moveChangeCallback. notifyMoveEnd reports the final range through moveUpCallback. When a
 * drag goes past an inner edge, a main-looper Handler tick loop keeps moving a handle and scrolls
 * the attached RecyclerView until the mode is reset. updateLayout must run, from onSizeChanged or
 * the first onDraw, before positions mean anything, and setParentView must be called before a drag
 * can reach handleOverTrim.
 */
package com.bytedance.heycan.editor.trimming.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import com.bytedance.heycan.R
import com.bytedance.heycan.editor.g.Logger2
import com.bytedance.heycan.editor.trimming.TrimmingDimens
import com.bytedance.heycan.editor.util.pickActivity
import com.bytedance.heycan.ui.dp

import java.util.concurrent.TimeUnit

import kotlin.math.abs

/**
 * 视频剪切界面下部滑块
 * */
class TrimmingSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /** 视频帧图片列表 */
    private var frameBitmaps: Array<Bitmap>? = null

    /** 帧 View 父类 */
    private lateinit var parentView: TrimmingView

    /** 当前视频可截取时段的总时长 */
    var totalDuration: Long = 0L

    /**
     * All sizes come from TrimmingDimens and are shared by every instance; sidePadding equals the
     * frame size, so each side keeps one frame width outside the handles.
     */
    companion object {
        /** 手柄 View 宽度 */
        private val handleWidth = TrimmingDimens.handleWidth

        /** 下部滑块 View 的上下 padding */
        private val verticalPadding = TrimmingDimens.borderWidth

        /** 视频帧的宽和高 */
        private val frameWidth = TrimmingDimens.frameSize

        /** 滑块内部的左右间距 */
        private val sidePadding = TrimmingDimens.frameSize
    }

    /** 滑块内部的宽度 */
    private var innerWidth = 0

    /** 当前可是的帧 View 的数量 */
    private var visibleFrameCount = 0

    /** 当前被选中的时间区间的时长。即滑块中间的间隙范围大小。 */
    @Suppress("MemberVisibilityCanBePrivate")
    var selectDuration: Long = 0L

    /** 当前被选中的时间区间的开始位置 */
    @Suppress("MemberVisibilityCanBePrivate")
    var selectStart: Long = 0L

    /** 表示当前滑块被截取的时间段区间 总时长。 */
    private var sliderDuration: Long = 0L

    /** 视频片段最小时长。单位：毫秒  */
    var minDuration = 500L

    /** 视频片段最大时长。单位：毫秒 */
    var maxDuration = 60000L

    /** 记录当前滑动的状态值 */
    private var dragMode = 0

    /** 选中区域蒙层颜色。 */
    private val maskColor: Int

    /** 文案颜色 */
    private val textColor = Color.WHITE

    /** 滑块整体高度。 */
    private val sliderHeight = frameWidth + verticalPadding * 2

    /** 滑块内部 X 坐标值 */
    var moveLeft = 0f
    /**
     * Pixel x of the selection's edges: moveLeft is the inner edge of the left handle and
     * moveRight the inner edge of the right one; moveHandle keeps them inside
     * innerBar.left..innerBar.right and at least innerBar.minWidth apart.
     */
    var moveRight = 0f

    /** 滑块内边框实例。 */
    private val innerBar = InnerBar(minWidth = frameWidth.toFloat(), top = verticalPadding, bottom = sliderHeight - verticalPadding)

    /** 滑块边框颜色。 */
    private val barColor: Int

    /** 左右手柄图标 */
    private val leftBitmap: Bitmap
    private val rightBitmap: Bitmap

    private val tempRect = RectF()
    /**
     * Single paint reused by every draw step; drawOverlay changes its style and text settings, so
     * each step sets the colour it needs before drawing.
     */
    private val paint = Paint()

    /** 移动滑块的回调 */
    var moveUpCallback: ((start: Long, duration: Long, dragMove: Boolean, isOverPlay: Boolean) -> Unit)? = null

    /** 拖动滑块过程中，选中区间变化的回调。 */
    var moveChangeCallback: ((dragMode: Int, moveLeft: Float, moveRight: Float, selectStart: Long, selectDuration: Long, isOverTrimming: Boolean) -> Unit)? = null

    /** 限制选中时间段，超过允许范围的回调 */
    var limitDurationCallback: ((isMin: Boolean) -> Unit)? = null

    /** 判断是否能够绘制容器整体视频帧的标识符。 true：能够绘制视频帧; false：不能绘制视频帧; */
    var drawFrameListByCanvas = true

    /**
     * 表示当前是否处于过度播放模式。
     * 定义 0：没有进入过度播放模式； 1：左侧进入过度播放； 2:右侧进入过度播放； 3：选中时长达到限制，停止自动移动。
     * */
    var overTrimMode = 0

    /** 定时任务执行次数计数。 */
    var tickCount = 0

    /** 定时任务执行间隔。单位：毫秒 */
    @Suppress("MemberVisibilityCanBePrivate")
    val tickInterval = 16L

    /** 帧步进数  */
    @Suppress("MemberVisibilityCanBePrivate")
    val frameStep = 8

    /** 自动移动的速度倍数 */
    var speedFactor = 1

    /** 滑块指示当前播放位置的实际 X 坐标值 */
    private var playingPosition = 0f

    /** 帧列表 View，用于自动滚动。 */
    private var innerListView: RecyclerView? = null

    /** 设置播放器的当前位置 */
    fun setPlayingPosition(playingPosition: Float) {
        // With no selection the playhead spans the whole inner bar; otherwise the fraction is
        // mapped between the handles, e.g. moveLeft 100, moveRight 300 and 0.25 give x = 150.
        val start = if (selectDuration == 0L) innerBar.left.toFloat() else moveLeft
        val width: Float = if (selectDuration == 0L) innerBar.width.toFloat() else moveRight - moveLeft
        this.playingPosition = start + width * playingPosition
        invalidate()
    }

    /** 左右两侧自动移动的滑块处理。 */
    private val overTrimRunnable = Runnable {
        // In mode 1 the right edge grows by frameStep*speedFactor px per tick (8 px at factor 1,
        // 64 at factor 8); in mode 2 the left edge moves left by the same amount. notifyMoveChange
        // then recomputes the range and may switch to mode 3.
        if (overTrimMode == 0) return@Runnable
        when (overTrimMode) {
            1 -> moveRight += frameStep * speedFactor
            2 -> moveLeft -= frameStep * speedFactor
        }
        invalidate()
        Logger2.error("TrimmingView", "jsmith, runnable Slider, dx:${frameStep * speedFactor} moveLeft:$moveLeft,  moveRight:$moveRight")
        notifyMoveChange()
    }

    /** 自动滚动帧列表 */
    private val frameScrollRunnable = Runnable {
        // Scrolls the list by frameScrollDistance*speedFactor (40 px at factor 1): leftward
        // content shift in mode 1, rightward in mode 2.
        if (overTrimMode == 0) return@Runnable
        val dx = when (overTrimMode) {
            1 -> -frameScrollDistance * speedFactor
            2 -> frameScrollDistance * speedFactor
            else -> 0
        }

        Logger2.error("TrimmingView", "jsmith, runnable Frame smoothScrollBy dx: $dx")
        // frameScrollDistance and scrollDuration are declared below, but they are read only when
        // this runs, after construction. The 80 ms linear scroll spans five 16 ms ticks.
        innerListView?.smoothScrollBy(dx, 0, LinearInterpolator(), scrollDuration.toInt())
    }

    /** 定时器执行移动的单次滚动距离 */
    val frameScrollDistance = frameStep * 5

    /** 移动的耗时 */
    val scrollDuration = tickInterval * 5

    /** 使用系统自带的计时器 */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Every fifth tick (tickCount 0, 5, 10…) starts a list scroll first, then moves the handle.
     * The runnable reposts itself only while the mode is still 1 or 2, so a switch to mode 3
     * inside overTrimRunnable ends the loop at this check.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (tickCount % 5 == 0) {
                frameScrollRunnable.run()
            }
            tickCount++
            overTrimRunnable.run()
            if (overTrimMode == 1 || overTrimMode == 2) handler.postDelayed(this, tickInterval)
        }
    }

    /**
     * Colours and handle bitmaps are resolved once; each loadBitmap call can block for up to 500
     * ms.
     */
    init {
        barColor = ContextCompat.getColor(context, R.color.golden_yellow)
        maskColor = ContextCompat.getColor(context, R.color.black_20)

        leftBitmap = loadBitmap(context, R.drawable.cut_slider_left, handleWidth, sliderHeight)
        rightBitmap = loadBitmap(context, R.drawable.cut_slider_right, handleWidth, sliderHeight)

        paint.isAntiAlias = true
    }

    /** 需要过度播放时，停止绘制帧列表，并以过度播放方式通知当前选中区间。 */
    fun applyOverPlayRange() {
        // If the video is at least maxDuration long, reports 0..sliderDuration. Otherwise it
        // reports only when the selection differs from the full video, e.g. total 30000 with
        // selection 0..30000 does nothing. Either report turns frame drawing off, so later
        // setFrameBitmaps calls are ignored.
        if (totalDuration >= maxDuration) {
            drawFrameListByCanvas = false
            moveUpCallback?.invoke(0L, sliderDuration, false, true)
        } else if (selectStart != 0L || selectDuration < totalDuration) {
            drawFrameListByCanvas = false
            moveUpCallback?.invoke(selectStart, selectDuration, false, true)
        }
    }

    /** 设置最新的最大、最小视频时长。 */
    fun setDurationLimits(min: Long, max: Long) {
        // No clamping or re-layout happens here; the new limits take effect at the next
        // clampDuration and resetMoveBounds.
        minDuration = min
        maxDuration = max
    }

    /** 设置放映帧的 Bitmap 列表 */
    fun setFrameBitmaps(bitmapList: List<Bitmap>) {
        // Ignored when the host activity is destroyed, when frame drawing is off, or for an empty
        // list, in which case the old frames stay. A redraw is requested only after layout has
        // run; otherwise the first onDraw draws them. postInvalidate allows calls from any thread.
        if (pickActivity()?.isDestroyed == true) return
        if (!drawFrameListByCanvas) return
        if (bitmapList.isNotEmpty()) {
            frameBitmaps = bitmapList.toTypedArray()
            if (innerWidth != 0) postInvalidate()
        }
    }

    /** 设置容器整体时间轴的时间段 */
    fun setSelectedRange(start: Long, duration: Long) {
        // Both durations are clamped into [minDuration, maxDuration], e.g. 90000 with max 60000
        // becomes 60000. Once laid out, the handles reset to full width, and notifyMoveChange
        // replaces the given start with the value derived from the handles, which is 0 right after
        // the reset.
        selectStart = start
        selectDuration = clampDuration(duration)
        sliderDuration = clampDuration(duration)
        if (innerWidth != 0) {
            resetMoveBounds()
            notifyMoveChange()
        }
    }

    /** 时间段约束处理。 */
    fun clampDuration(duration: Long) = when {
        // Example with min 500 and max 60000: 200 becomes 500, 70000 becomes 60000, and 3000 is
        // kept.
        duration < minDuration -> minDuration
        duration > maxDuration -> maxDuration
        else -> duration
    }

    /**
     * Width follows the parent spec; height is always sliderHeight (frame size plus two border
     * widths), whatever the spec says.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = sliderHeight
        setMeasuredDimension(width, height)
    }

    /** 更新布局属性 */
    private fun updateLayout() {
        // innerWidth also serves as the "laid out" flag checked by other methods. Example: width
        // 1080, sidePadding 40, handleWidth 20 gives innerBar 60..1020 with width 960.
        innerWidth = width - sidePadding * 2

        innerBar.left  = sidePadding + handleWidth
        innerBar.right = width - sidePadding - handleWidth
        innerBar.width = innerBar.right - innerBar.left

        visibleFrameCount = visiblityFrameCount

        resetMoveBounds()
        notifyMoveChange()
    }

    /**
     * Ceiling of innerBar.width / frameWidth: 960/40 gives 24, 970/40 gives 25, and drawFrames
     * clips the last frame.
     */
    val visiblityFrameCount get() = innerBar.width / frameWidth + if (innerBar.width % frameWidth != 0) 1 else 0

    val innerBarWidth get() = innerBar.width

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero width is skipped so that the layout never computes a negative inner bar.
        if (w != 0) updateLayout()
    }

    override fun onDraw(canvas: Canvas) {
        if (canvas == null) return
        // Lays out lazily if onSizeChanged has not yet run with a nonzero width. Draw order puts
        // frames at the bottom, then handles and borders, then mask and text on top.
        if (innerWidth == 0) updateLayout()
        if (drawFrameListByCanvas) drawFrames(canvas)

        drawBars(canvas)
        drawOverlay(canvas)
    }

    /** 绘制帧列表。 */
    private fun drawFrames(canvas: Canvas) {
        // Tiles frames left to right from innerBar.left, one frameWidth each; when there are fewer
        // bitmaps than slots, the last bitmap fills the remaining slots.
        frameBitmaps?.also { bitmaps ->
            val bitmapSize = bitmaps.size
            if (bitmapSize == 0) return
            val src = Rect()
            val dst = Rect()
            dst.top = verticalPadding
            dst.bottom = innerBar.bottom

            var left = innerBar.left
            for (i in 0 until visibleFrameCount) {
                dst.left = left
                dst.right = left + frameWidth

                val bitmap = bitmaps[if (i < bitmapSize) i else bitmapSize - 1]
                // src.top stays 0, so the full bitmap height is scaled into the frame slot.
                src.bottom = bitmap.height

                // When the last slot overhangs innerBar.right, the destination is clipped and the
                // source cropped in proportion. Example: frameWidth 40, excess 10, bitmap width
                // 120 gives delta 30 and src.right 90, so the visible 30 px show the left three
                // quarters.
                val excess = dst.right - innerBar.right
                if (excess > 0) { // 只是绘制了帧列表的一部分。
                    dst.right = innerBar.right
                    val delta = roundToLong(excess * (bitmap.width.toDouble() / frameWidth)).toInt()
                    src.right = bitmap.width - delta
                    canvas.drawBitmap(bitmap, src, dst, paint)
                    break
                }
                src.right = bitmap.width
                canvas.drawBitmap(bitmap, src, dst, paint)
                left += frameWidth
            }
        }
    }

    /** 绘制当前滑块的左右边框。 */
    private fun drawBars(canvas: Canvas) {
        // Handles are drawn just outside the selection: the left one spans left-handleWidth..left
        // and the right one right..right+handleWidth. The borders fill 0..innerBar.top and
        // innerBar.bottom..sliderHeight between them.
        val left  = roundToLong(moveLeft.toDouble()).toInt()
        val right = roundToLong(moveRight.toDouble()).toInt()
        Logger2.error("TrimmingView", "drawSlider, left:$left, right:$right")

        // draw handles
        val handleSrc = Rect(0, 0, leftBitmap.width, leftBitmap.height)
        val handleDst = Rect(left - handleWidth, 0, left, sliderHeight)
        canvas.drawBitmap(leftBitmap, handleSrc, handleDst, paint)
        handleDst.set(right, 0, right + handleWidth, sliderHeight)
        canvas.drawBitmap(rightBitmap, handleSrc, handleDst, paint)

        // draw borders top
        paint.color = barColor
        val borderTop = Rect(left, 0, right, innerBar.top)
        canvas.drawRect(borderTop, paint)

        // draw borders bottom
        borderTop.set(left, innerBar.bottom, right, sliderHeight)
        canvas.drawRect(borderTop, paint)
    }

    /** 在选中区域绘制蒙层和选中时长文案。 */
    private fun drawOverlay(canvas: Canvas) {
        // Skipped until a duration is known; the mask covers the selected area at inner-bar
        // height.
        if (isDurationEmpty()) return
        paint.style = Paint.Style.FILL
        paint.color = maskColor
        canvas.drawRect(Rect(moveLeft.toInt(), innerBar.top, moveRight.toInt(), innerBar.bottom), paint)

        // 绘制选中时长文案
        paint.color = textColor
        paint.textSize = 16.dp.toFloat()
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        val x = (moveLeft + moveRight) / 2
        val y = ((innerBar.bottom + innerBar.top).toFloat()) / 2

        val fm = paint.fontMetrics
        // Moves the baseline so the text is vertically centred on y: with fm.top -20 and fm.bottom
        // 5, the baseline sits 12.5 - 5 = 7.5 px below y.
        val baseline = (fm.bottom - fm.top) / 2 - fm.bottom + y
        canvas.drawText(formatDuration(selectDuration), x, baseline, paint)
        Logger2.error("TrimmingView", "drawText: center:[$x,$y], duration:$selectDuration")
    }

    // 毫秒格式化为秒，保留一位小数
    fun formatDuration(duration: Long) : String {
        // Negative input shows as 0; 1234 ms becomes "1.2s". String.format uses the default
        // locale, so the decimal separator can be a comma.
        val showDuration = if (duration < 0) 0L else duration
        var durationStr = String.format("%.1f", showDuration / 1000.0 )
        durationStr += "s"
        return durationStr
    }


    /**
     * True until both totalDuration and sliderDuration are nonzero; while true, touches and the
     * overlay are disabled.
     */
    private fun isDurationEmpty() = totalDuration == 0L || sliderDuration == 0L

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false on ACTION_DOWN makes Android deliver no further events of that gesture
        // to this view.
        if (isDurationEmpty()) return false

        val slop = 4.dp

        if (event.action == MotionEvent.ACTION_DOWN) {
            dragMode = 0
            // Only the handle on the touched side of the selection midpoint is tested; it counts
            // as hit within half a handle plus slop of its inner edge, e.g. handleWidth 20 and
            // slop 8 give 18 px. A miss leaves dragMode 0, so the gesture is not consumed.
            if (event.x < (moveLeft + moveRight) / 2) { // 根据触摸位置判断拖动的是哪个手柄
                if (abs(event.x - moveLeft) < handleWidth / 2 + slop) {
                    dragMode = 1
                }
            } else if (abs(event.x - moveRight) < handleWidth / 2 + slop) {
                dragMode = 2
            }
        }

        // Every event of an active drag, including the DOWN itself, moves the handle and
        // recomputes the range.
        if (dragMode != 0) {
            moveHandle(event.x)
            notifyMoveChange()

            // Auto-move is stopped before the final range is reported; dragMode stays set until
            // the next DOWN.
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                setOverMode(0)
                notifyMoveEnd()
            }

            invalidate()

            // Edge auto-move is considered only on MOVE while the selection can still grow, that
            // is below both maxDuration and totalDuration.
            if (event.action == MotionEvent.ACTION_MOVE && selectDuration < maxDuration && selectDuration < totalDuration) {

                handleOverTrim(event)
            }
            return true
        }
        return false
    }

    /**
     * Mode 1 starts when the finger is half a handle past the left inner edge and the parent's
     * range starts after 0; mode 2 mirrors this on the right while the parent's range ends before
     * totalDuration. Speed rises near the view edge: with sidePadding 45 the thresholds are 10, 20
     * and 30 px, giving factors 8, 5, 3 and otherwise 1.
     */
    private fun handleOverTrim(event: MotionEvent) {
        /*
        * 当滑动到最边界的时候，切换为自动移动。 左右触摸计数滑动速度因子。
        * */
        when {
            event.x <= innerBar.left - handleWidth / 2 && parentView.playStart > 0L -> {
                setOverMode(1)

                when {
                    event.x <= sidePadding * 2 / 9 -> { speedFactor = 8 }
                    event.x <= sidePadding * 4 / 9 -> { speedFactor = 5 }
                    event.x <= sidePadding * 2 / 3 -> { speedFactor = 3 }
                    else -> { speedFactor = 1 }
                }
            }
            event.x >= innerBar.right + handleWidth / 2 && parentView.playStart + parentView.playDuration < totalDuration -> {
                setOverMode(2)

                when {
                    event.x >= width - sidePadding * 2 / 9 -> { speedFactor = 8 }
                    event.x >= width - sidePadding * 4 / 9 -> { speedFactor = 5 }
                    event.x >= width - sidePadding * 2 / 3 -> { speedFactor = 3 }
                    else -> { speedFactor = 1 }
                }
            }
            else -> {
                setOverMode(0)
            }
        }
    }

    /* 更新当前移动类型 */
    fun setOverMode(mode: Int) {
        // Repeating the current mode is ignored, so repeated MOVE events in mode 1 post no extra
        // ticks. Modes 1 and 2 start ticking at once; 0 and 3 cancel pending ticks and reset the
        // counter, but 3 still counts as over-trimming.
        if (overTrimMode == mode) return

        when (mode) {
            0 -> {
                handler.removeCallbacks(tickRunnable)
                tickCount = 0
            }
            1, 2 -> handler.post(tickRunnable)
            3 -> {
                handler.removeCallbacks(tickRunnable)
                tickCount = 0
            }
        }

        overTrimMode = mode
    }

    /**
     * 移动手柄，达到预期中的位置。
     * @param x 滑块移动过程中的最新 X 坐标值
     * */
    private fun moveHandle(x: Float) {

        // Offsets the finger by half a handle, because the handle is drawn outside its edge. The
        // left edge stays at least minWidth before moveRight and not left of innerBar.left, e.g.
        // moveRight 500 and minWidth 100 cap moveLeft at 400. The right handle mirrors this.
        if (dragMode == 1) { // 移动左边手柄
            moveLeft = x + handleWidth / 2
            val rightLimit = moveRight - innerBar.minWidth

            Logger2.error("TrimmingView", "changeMove, before: moveLeft:$moveLeft, rightLimit:$rightLimit, moveRight:$moveRight")

            when {
                moveLeft > rightLimit -> moveLeft = rightLimit
                moveLeft < innerBar.left -> moveLeft = innerBar.left.toFloat()
            }

            Logger2.error("TrimmingView", "changeMove, after: moveLeft:$moveLeft")

        } else { // 移动右边的手柄
            moveRight = x - handleWidth / 2
            val leftLimit = moveLeft + innerBar.minWidth
            when {
                moveRight < leftLimit -> moveRight = leftLimit
                moveRight > innerBar.right -> moveRight = innerBar.right.toFloat()
            }
        }
    }

    /**
     * Asks Glide for the drawable at width x height and waits up to 500 ms; on timeout or any
     * failure it decodes the resource at its own size, which drawBars scales into the handle rect
     * anyway.
     */
    fun loadBitmap(context: Context, @DrawableRes resId: Int, width: Int, height: Int): Bitmap {
        val future = Glide.with(context).asBitmap().load(resId).submit(width, height)
        return try { future.get(500, TimeUnit.MILLISECONDS) } catch (e: Exception) { BitmapFactory.decodeResource(context.resources, resId) }
    }

    /**
     * Adds one half and truncates, so non-negative values round half up: 2.5 gives 3, 2.4 gives 2.
     */
    private fun roundToLong(d: Double) = (d + 0.5F).toLong()

    /** 通知界面更新 */
    internal fun notifyMoveChange() {
        // Maps pixels to milliseconds. Example: innerBar.left 60, width 960, sliderDuration 9600,
        // moveLeft 156 and moveRight 636 give start 960 ms and duration 4800 ms.
        selectStart = Math.round((moveLeft - innerBar.left).toDouble() / innerBar.width * sliderDuration)
        selectDuration = Math.round((moveRight - moveLeft).toDouble() / innerBar.width * sliderDuration)
        moveChangeCallback?.invoke(dragMode, moveLeft, moveRight, selectStart, selectDuration, isOverTrimming())

        // During auto-move, reaching minDuration, maxDuration or totalDuration switches to mode 3,
        // which ends the tick loop.
        if (isOverTrimming()) {
            Logger2.debug("TrimmingView", "jsmith inOverMode, selectDuration:$selectDuration, totalDuration:$totalDuration")
            if (selectDuration <= minDuration || selectDuration >= maxDuration || selectDuration >= totalDuration) {
                Logger2.debug("TrimmingView", "jsmith handleMoveChange, over min or max duration. selectDuration:$selectDuration")
                setOverMode(3)
            }
        }

        when {
            // Fires on every recompute while at a limit, not just once; a zero duration is not
            // reported as the minimum.
            selectDuration > 0L && selectDuration <= minDuration -> limitDurationCallback?.invoke(true)
            selectDuration >= maxDuration -> limitDurationCallback?.invoke(false)
        }
    }

    fun isOverTrimming() = overTrimMode != 0

    /**
     * Same mapping as notifyMoveChange, rounded by adding one half and truncating. The playhead
     * returns to the left handle, and the callback is flagged as a drag result.
     */
    fun notifyMoveEnd() {
        selectStart = ((moveLeft - innerBar.left).toDouble() / innerBar.width * sliderDuration + .5f).toLong()
        selectDuration = (((moveRight - moveLeft) / innerBar.width).toDouble() * sliderDuration + .5f).toLong()

        playingPosition = moveLeft

        moveUpCallback?.invoke(selectStart, selectDuration, true, false)
    }

    /**
     * Puts the handles at the full inner extent. minWidth becomes the pixel length of minDuration,
     * e.g. width 960, minDuration 500 and sliderDuration 9600 give 50 px.
     */
    private fun resetMoveBounds() {
        moveLeft = innerBar.left.toFloat()
        moveRight = innerBar.right.toFloat()
        innerBar.minWidth = innerBar.width * (minDuration.toFloat() / sliderDuration)

        playingPosition = if (selectDuration == 0L) innerBar.left.toFloat() else moveLeft
    }

    /* 可用空间 */
    data class InnerBar(var width: Int = 0, var height: Int = 0,
                   var minWidth: Float = 0f, // 最小空间的界限。 剪切到一定程度无法继续剪切。
                   var left: Int = 0,
                   var top: Int = 0,
                   var right: Int = 0,
                   var bottom: Int = 0)

    fun setInnerListView(innerListView: RecyclerView) {
        /**
         * This list is scrolled by frameScrollRunnable; without it, auto-move only shifts the
         * handle.
         */
        this.innerListView = innerListView
    }

    /* 设置父类 View 对象 */
    fun setParentView(trimmingView: TrimmingView) {
        // parentView is lateinit and is read by handleOverTrim, so it must be set before a drag
        // can reach an edge.
        parentView = trimmingView
    }
}
