/*
 * Draws a dimmed mask over the media with the crop frame cut out of it, plus a thirds grid, a
 * border and corner marks, and lets the user resize the frame by its edges and corners or pan and
 * pinch the media beneath it. The frame lives in frameRect; the observer registered in bind copies
 * each new value into currentFrame and into the handle hit rects, which dragging and hit-testing
 * then read. The media is never moved here directly: zoom, pan, anchor and rotation go to
 * mediaTransformListener, and currentBox is handed to mediaBoundingBoxUpdater before its fields
 * are read. When a gesture ends, the frame is fitted back into safeRect and the media is scaled
 * and moved to cover it, often through CropAnimators, and touches are ignored while the media or
 * crop animation runs. updateCropState then tells cropAdjustStateCallback whether the crop equals
 * the original or has changed.
 */
package com.bytedance.heycan.editor.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SizeF
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bytedance.heycan.R
import com.bytedance.heycan.editor.i.MediaBoundingBox
import com.bytedance.heycan.editor.i.ScaleParam
import com.bytedance.heycan.editor.i.TranslateParam
import com.bytedance.heycan.editor.util.notifySelfChange
import com.bytedance.heycan.util.GeometryUtils
import com.bytedance.heycan.util.animation.setAnimatorEndListener
import kotlin.math.abs

class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Receives lock, drag, scale-end, rect, flags, reset and changed events. It is lateinit and
     * set only in bind, so touching or rotating before bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cropAdjustStateCallback: EditCallback

    /**
     * Every notifyBoundingBox call goes to its onSelected with currentBox, and the code makes that
     * call before it reads currentBox fields.
     */
    private lateinit var mediaBoundingBoxUpdater: ItemCallback

    /**
     * Receives every media change: zoomBy/zoomTo, panBy/moveTo, setAnchor, setRotateTo, plus reset
     * and setSize in resetToOrigin.
     */
    lateinit var mediaTransformListener: ScaleRotateListener

    /**
     * A single instance owns the reusable animators. Its isRunning gates onTouchEvent, and its
     * isCropStarted decides whether cancelPendingAnimations sets pendingFit.
     */
    private val animators = CropAnimators()

    // 调整画布时是否需要定位到边框
    var pendingFit = false

    // 0-90-180-270 旋转中间状态 idle
    var rotationIdle = true

    /**
     * The area the frame is fitted and centred into. bind stores the caller's RectF itself rather
     * than a copy.
     */
    private lateinit var safeRect: RectF
    /**
     * rotate90 swaps x and y here and resetToOrigin restores them from originMediaSize. The ratio
     * x / y is used whenever cropRatio is -1.
     */
    private lateinit var mediaSize: PointF
    /**
     * Held in a separate PointF from mediaSize so that swapping on rotation never changes it.
     */
    private lateinit var originMediaSize: PointF
    /**
     * Must be set through setOriginBoundingBox before resetToOrigin reads it, or the lateinit
     * access throws.
     */
    private lateinit var originBoundingBox: MediaBoundingBox
    /**
     * updateCropState compares the frame and the media corners against this rect to choose between
     * onReset and onCropChanged.
     */
    private val originCropRect = RectF()
    private val lastAdjustedRect = RectF()
    /**
     * The working copy of the frame. dragBorder changes it in place through offsetFrameEdges and
     * only publishes it through setFrameRect once the drag step is fully corrected.
     */
    private val currentFrame = RectF()
    /**
     * Starts as an all-zero rect, which onDraw treats as nothing to draw until a frame with real
     * size is set.
     */
    val frameRect = MutableLiveData(RectF(0f, 0f, 0f, 0f))

    // Current state
    private var cropRatio = 0f
    /**
     * It is passed to notifyBoundingBox before its scale, translate, rotation, center or corner
     * points are read, so the values in use are the ones the updater has just been handed.
     */
    private val currentBox = MediaBoundingBox()
    /**
     * If the LiveData holds null, the getter returns a fresh empty rect. The setter assigns the
     * object as it is and, unlike setFrameRect, does not call notifySelfChange.
     */
    var cropRect: RectF
        get() = frameRect.value?: RectF(0f, 0f, 0f, 0f)
        set(value){frameRect.value = value}

    /**
     * clampToMinSize grows the frame back to at least this size on both sides after each drag
     * step.
     */
    private val minCropSize = dp(63)

    // ==================== Paints ====================

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val lineColor = Color.WHITE
    /**
     * Shared by the border stroke and the corner drawable, so setBorderAlpha fades both together.
     */
    private var borderAlpha = 0xFF
    private val maskColor = Color.parseColor("#181818")
    val maskMaxAlpha = 204     // 0.8F
    private val maskDimAlpha = 100     // 0.4F
    /**
     * Rests at maskMaxAlpha and is animated down to maskDimAlpha while the user interacts, then
     * back up when the gesture ends.
     */
    private var maskAlpha = maskMaxAlpha

    private val gridActiveAlpha = 250  // 0.98f
    /**
     * Zero at rest, so the grid lines are drawn but invisible until a gesture animates gridAlpha
     * up to gridActiveAlpha.
     */
    private var defaultGridAlpha = 0
    private var gridAlpha = defaultGridAlpha


    /**
     * With 3, the loop in drawGridAndHandles draws 2 lines in each direction. A 300-wide frame
     * gets vertical lines at left+100 and left+200.
     */
    private val gridCount = 3

    private val borderStrokeWidth = dp(1)
    private val handleStrokeWidth = dp(2)
    private val gridStrokeWidth = dp(0.5)

    /**
     * May be null, in which case drawGridAndHandles skips the corners entirely.
     */
    private val cornerDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_corner_rotate, null)
    private val cornerLength = dp(26)
    private val cornerOffset = dp(4)
    /**
     * Widens each hit rect by this much on both sides of the frame edge. The highlighted edge line
     * also extends this far into the corner zones.
     */
    private val touchPadding = dp(10)

    // ==================== Touch Handling ====================
    private var activeHandle: SelectHandle = SelectHandle.NONE

    /**
     * findHandleAt tests handles in this order and returns the first hit, so edge strips are
     * checked before corner boxes. The handle found on ACTION_DOWN is stored in activeHandle and
     * decides which edges a drag moves and which edge line is highlighted.
     */
    private val handles = listOf(SelectHandle.BORDER_TOP, SelectHandle.BORDER_BOTTOM, SelectHandle.BORDER_LEFT, SelectHandle.BORDER_RIGHT,
            SelectHandle.CORNER_LU, SelectHandle.CORNER_LD, SelectHandle.CORNER_RD, SelectHandle.CORNER_RU)
    /**
     * NONE, BORDER or MEDIA. Once ACTION_DOWN sets it to MEDIA, onTouchEvent routes the rest of
     * the gesture to handleMultiTouch instead of handleSingleTouch.
     */
    private var touchState = HitTarget.NONE

    private var lastTouchX = 0f
    private var lastTouchY = 0f

    /**
     * SCROLL for one finger, SCALE after a second pointer goes down, NONE once the gesture ends.
     */
    private var touchMode = TouchMode.NONE
    private var pinchCenter = PointF()
    private var scrollLastX = 0f
    private var scrollLastY = 0f
    private var lastPinchDistance = 0f
    /**
     * These three flags are reported together through onFlags when a media gesture ends.
     * isZoomedOut only reflects the last pinch step.
     */
    private var hasPinched = false
    private var isZoomedOut = false
    private var isScrolled = false

    /**
     * Turns -1 into the media's width/height ratio. When cropRatio is 0 it returns 0, so callers
     * use it only in branches where cropRatio is not 0.
     */
    private val curCropRatioWithoutFree: Float
        get() {
            return if (cropRatio == -1f) mediaSize.x / mediaSize.y else cropRatio
        }


    /**
     * Must run before any other use, because it sets the lateinit fields. The observer keeps
     * currentFrame and the handle rects matching each frameRect value, but LiveData only delivers
     * while lifecycleOwner is at least STARTED.
     */
    fun bind(lifecycleOwner:LifecycleOwner,
             mediaSize: SizeF,
             safeRect: RectF,
             mediaTransformListener: ScaleRotateListener,
             boundingBoxUpdater: ItemCallback,
             cropAdjustStateCallback: EditCallback){
        mediaBoundingBoxUpdater = boundingBoxUpdater
        this.mediaTransformListener = mediaTransformListener
        this.cropAdjustStateCallback = cropAdjustStateCallback
        this.safeRect = safeRect
        // Both sizes are copied into new PointF objects so that rotating can swap mediaSize
        // without touching originMediaSize.
        this.mediaSize = PointF(mediaSize.width, mediaSize.height)
        this.originMediaSize = PointF(mediaSize.width, mediaSize.height)
        frameRect.observe(lifecycleOwner, Observer {
            updateHandleRects(it)
            currentFrame.set(it)
        })
    }

    /**
     * Property initializers run in declaration order, so the paints used by initPaints and
     * initMaskPaint already exist when this block runs.
     */
    init {
        setWillNotDraw(false)
        // Drawing into a hardware layer makes the CLEAR-mode fill in drawMask erase only this
        // view's mask inside the frame, leaving the media below visible.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        initPaints()
        initMaskPaint()
    }

    private val maskPaint = Paint()

    /**
     * originCropRect receives a copy, but cropRect keeps the caller's object as the LiveData
     * value.
     */
    fun setOriginCropRect(orgRect: RectF) {
        originCropRect.set(orgRect)
        cropRect = orgRect
    }

    fun setOriginBoundingBox(orgBox: MediaBoundingBox) {
        originBoundingBox = orgBox
    }

    /**
     * 0 means a free ratio with no lock while dragging, -1 means follow mediaSize x / y, and any
     * other value is used directly as width / height. Unlike applyCropRatio, this only stores the
     * value and does not refit the frame or media.
     */
    fun setCropRatio(ratio: Float) {
        cropRatio = ratio
    }

    fun setMaskAlpha(alpha: Int) {
        maskAlpha = alpha
        invalidate()
    }

    fun setBorderAlpha(alpha: Int) {
        borderAlpha = alpha
        invalidate()
    }

    /**
     * cancelPendingAnimations sets pendingFit if a crop animation was cut short, and
     * endCropAnimation later completes that fit through finishPendingFit.
     */
    fun beginCropAnimation() {
        cancelPendingAnimations()
        cancelMaskAndGridAnimations()
        animateMaskAndGrid(true)
    }

    /**
     * Completes any fit left pending, restores the mask and grid to their resting alpha, and
     * reports reset or changed.
     */
    fun endCropAnimation() {
        finishPendingFit()
        animateMaskAndGrid(false)
        updateCropState()
    }

    /**
     * A second call is ignored until the rotation animator's end callback sets rotationIdle back
     * to true. Media scale and rotation animate in parallel, and only the rotation end reports the
     * new rect.
     */
    fun rotate90(clockwise: Boolean) {
        if (!rotationIdle) {
            return
        }
        rotationIdle = false
        cropAdjustStateCallback.onLockChanged(false)
        notifyBoundingBox(currentBox)
        val safe = cropRect
        // Swapping width and height here makes a ratio of -1 follow the rotated media from now on.
        val tmp = mediaSize.x
        mediaSize.x = mediaSize.y
        mediaSize.y = tmp
        // The new frame aspect is the old frame's height/width, because its sides trade places
        // after a quarter turn.
        val fitSize = GeometryUtils.fitSizeToAspect(safeRect, safe.height() / safe.width())
        // The old height becomes the new width. For an old 300x200 frame, if fitSize comes back
        // 266.7 wide, the media zooms by 266.7 / 200 = 1.333 about the frame centre.
        val scale = fitSize.width / safe.height()
        val mediaRot = if (clockwise) 90f else -90f
        animators.animateMedia(
                currentBox.scale.x,
                currentBox.scale.y,
                currentBox.translate.x,
                currentBox.translate.y,
                ScaleParam(scale, scale, cropRect.centerX(), cropRect.centerY()),
                null,
        )
        // Rotates from the current rotation by +90 or -90 degrees. This animator is separate from
        // the media animator, so the two do not cancel each other.
        animators.animateRotate(
                currentBox.rotation,
                mediaRot
        ) {
            updateCropState()
            cropAdjustStateCallback.onRectChanged(cropRect)
            rotationIdle = true
        }
        // The frame jumps straight to its new place while the media is still animating.
        setFrameRect(GeometryUtils.centerSizeInRect(safeRect, fitSize))
        invalidate()
    }

    /**
     * mediaSize is restored first so that applyCropRatio(-1f) fits the frame to the original media
     * ratio without animating. applyCropRatio(0f) then only stores the free ratio, because it
     * returns early at 0.
     */
    fun resetToOrigin() {
        val ox = originBoundingBox.scale.x
        val oy = originBoundingBox.scale.y
        val tx = originBoundingBox.translate.x
        val ty = originBoundingBox.translate.y
        mediaSize.x = originMediaSize.x
        mediaSize.y = originMediaSize.y
        applyCropRatio(-1f, false)
        applyCropRatio(0f, false)
        // moveTo is handed the origin translate, the same way animateMedia passes its translate
        // values.
        mediaTransformListener.run {
            // The listener is reset and then driven to the original size, a centred anchor, and
            // the original scale and translation.
            reset()
            setSize(mediaSize.x, mediaSize.y)
            setAnchor(0.5f, 0.5f)
            zoomTo(ox, oy)
            moveTo(tx, ty)

        }
        notifyBoundingBox(currentBox)
        cropAdjustStateCallback.onReset()
    }

    /**
     * A ratio of 0 is stored with no frame change. Any other ratio fits a frame of that aspect
     * centred in safeRect, and computeAdjustment works out how the media must scale and move to
     * cover that target.
     */
    fun applyCropRatio(ratio: Float, animate: Boolean = true) {
        cropRatio = ratio
        if (cropRatio == 0f) {
            return
        }
        // For -1 with media of 1080x1920, forRatio is 1080 / 1920 = 0.5625.
        val forRatio = if (cropRatio == -1f) mediaSize.x / mediaSize.y else cropRatio
        cropAdjustStateCallback.onLockChanged(false)
        val fitSize = GeometryUtils.fitSizeToAspect(safeRect, forRatio)
        val safe = GeometryUtils.centerSizeInRect(safeRect, fitSize)
        // A null scale and a null translate mean the media already covers the target, so the state
        // is reported at once, although the frame itself is still moved below.
        val (mediaScale, translate) = computeAdjustment(safe)
        if (mediaScale == null && translate == null) {
            cropAdjustStateCallback.onRectChanged(cropRect)
            updateCropState()
        } else {
            // When animating, the media and crop animators run in parallel, and each end callback
            // reports the rect and state on its own.
            if (animate) {
                notifyBoundingBox(currentBox)
                animators.animateMedia(
                        currentBox.scale.x,
                        currentBox.scale.y,
                        currentBox.translate.x,
                        currentBox.translate.y,
                        mediaScale,
                        translate,
                ) {
                    cropAdjustStateCallback.onRectChanged(cropRect)
                    updateCropState()
                }
            } else {
                applyTransform(mediaScale, translate)
            }
        }
        if (animate) {
            animators.animateCropRect(cropRect, safe) {
                cropAdjustStateCallback.onRectChanged(cropRect)
                updateCropState()
            }
        } else {
            setFrameRect(safe)
            invalidate()
        }
    }

    fun scaleCropRect(width: Float, height: Float) {
        val safe = cropRect
        // Keeps the current centre. A centre of (200,300) with width 100 and height 50 gives
        // (150,275,250,325). The value is assigned directly, without notifySelfChange.
        frameRect.value = RectF(
                safe.centerX() - width / 2,
                safe.centerY() - height / 2,
                safe.centerX() + width / 2,
                safe.centerY() + height / 2
        )
    }

    private fun initPaints() {
        borderPaint.run {
            color = lineColor
            style = Paint.Style.STROKE
            strokeWidth = borderStrokeWidth
        }
        handlePaint.run {
            color = lineColor
            style = Paint.Style.STROKE
            strokeWidth = handleStrokeWidth
        }
        gridPaint.run {
            color = lineColor
            style = Paint.Style.STROKE
            strokeWidth = gridStrokeWidth
        }
    }

    private fun initMaskPaint() {
        clearPaint.run {
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until frameRect is non-null and both sides are at least 0.01, which
        // skips the initial all-zero rect.
        val safe = frameRect.value ?: return
        if (safe.right - safe.left < 0.01) return
        if (safe.bottom - safe.top < 0.01) return
        drawMask(canvas)
        drawGridAndHandles(canvas)
    }

    private fun drawMask(canvas: Canvas) {
        // Fills the whole canvas with maskColor at maskAlpha. The clear fill that follows then
        // cuts the frame area back out.
        canvas.drawARGB(maskAlpha, Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor))
        val safe = frameRect.value ?: return
        canvas.drawRect(safe, clearPaint)
    }

    private fun drawGridAndHandles(canvas: Canvas) {
        val safe = frameRect.value ?: return
        // The step sizes split the frame into gridCount equal parts. A 300x150 frame gives steps
        // of 100 and 50.
        val stepX = safe.width() / gridCount
        val stepY = safe.height() / gridCount
        gridPaint.alpha = gridAlpha
        for (i in 1 until gridCount) {
            canvas.drawLine(safe.left + stepX * i, safe.top, safe.left + stepX * i, safe.bottom, gridPaint)
            canvas.drawLine(safe.left, safe.top + stepY * i, safe.right, safe.top + stepY * i, gridPaint)
        }
        // The border is drawn at every frame. The thicker handle line is drawn only for an active
        // edge, never for an active corner.
        borderPaint.alpha = borderAlpha
        canvas.drawRect(safe.left, safe.top, safe.right, safe.bottom, borderPaint)
        // Each edge line runs between the corner zones, starting cornerLength minus touchPadding
        // in from each end.
        when (activeHandle) {
            SelectHandle.BORDER_TOP -> canvas.drawLine(safe.left + cornerLength - touchPadding, safe.top, safe.right - cornerLength + touchPadding, safe.top, handlePaint)
            SelectHandle.BORDER_BOTTOM -> canvas.drawLine(safe.left + cornerLength - touchPadding, safe.bottom, safe.right - cornerLength + touchPadding, safe.bottom, handlePaint)
            SelectHandle.BORDER_LEFT -> canvas.drawLine(safe.left, safe.top + cornerLength - touchPadding, safe.left, safe.bottom - cornerLength + touchPadding, handlePaint)
            SelectHandle.BORDER_RIGHT -> canvas.drawLine(safe.right, safe.top + cornerLength - touchPadding, safe.right, safe.bottom - cornerLength + touchPadding, handlePaint)
            else -> {}
        }

        // The same drawable is drawn four times, with a different level and bounds each time. Each
        // box reaches cornerOffset/2 outside the frame and cornerLength inside it.
        cornerDrawable?.run {
            alpha = borderAlpha
            val offset = cornerOffset / 2
            setLevel(10000)
            setBounds(toIntOrZero(safe.left - offset), toIntOrZero(safe.top - offset), toIntOrZero(safe.left + cornerLength), toIntOrZero(safe.top + cornerLength))
            draw(canvas)
            setLevel(7500)
            setBounds(toIntOrZero(safe.left - offset), toIntOrZero(safe.bottom - cornerLength), toIntOrZero(safe.left + cornerLength), toIntOrZero(safe.bottom + offset))
            draw(canvas)
            setLevel(5000)
            setBounds(toIntOrZero(safe.right - cornerLength), toIntOrZero(safe.bottom - cornerLength), toIntOrZero(safe.right + offset), toIntOrZero(safe.bottom + offset))
            draw(canvas)
            setLevel(2500)
            setBounds(toIntOrZero(safe.right - cornerLength), toIntOrZero(safe.top - offset), toIntOrZero(safe.right + offset), toIntOrZero(safe.top + cornerLength))
            draw(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While the media or crop animator runs, every event is consumed and dropped, so a gesture
        // cannot fight an animation in progress.
        if (animators.isRunning()) {
            return true
        }
        // These are two separate checks rather than an if/else. When handleSingleTouch sets MEDIA
        // on ACTION_DOWN, the second check passes that same DOWN on to handleMultiTouch, which
        // starts the scroll.
        if (touchState != HitTarget.MEDIA) {
            handleSingleTouch(event)
        }
        if (touchState == HitTarget.MEDIA) {
            handleMultiTouch(event)
        }
        return true
    }

    private fun handleSingleTouch(event: MotionEvent) {
        when (event.action) {
            // Every touch locks the state and dims the mask first. The hit test then decides
            // between dragging the frame (BORDER) and moving the media (MEDIA).
            MotionEvent.ACTION_DOWN -> {
                cropAdjustStateCallback.onLockChanged(true)
                cropAdjustStateCallback.onDragStart()
                animateMaskAndGrid(true)
                activeHandle = findHandleAt(event.x, event.y)
                if (activeHandle != SelectHandle.NONE) {
                    lastTouchX = event.x
                    lastTouchY = event.y
                    touchState = HitTarget.BORDER
                } else {
                    touchState = HitTarget.MEDIA
                }
            }
            // Deltas are measured from the previous event, so the last position is updated only
            // after dragBorder has used it.
            MotionEvent.ACTION_MOVE -> {
                if (touchState == HitTarget.BORDER) {
                    dragBorder(event.x, event.y)
                    lastTouchX = event.x
                    lastTouchY = event.y
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (touchState == HitTarget.BORDER) {
                    activeHandle = SelectHandle.NONE
                    cropAdjustStateCallback.onScaleEnd()
                    // After a border drag, the frame is scaled back to fill safeRect and the media
                    // is scaled and moved along with it.
                    fitToSafeRect(true)
                }
                animateMaskAndGrid(false)
                touchState = HitTarget.NONE
                invalidate()
            }
        }
    }

    private fun handleMultiTouch(event: MotionEvent) {
        // Masking with 0xFF removes the pointer index, so POINTER_DOWN and POINTER_UP are
        // recognised for any pointer.
        when (event.action and 0xFF) {
            // The scroll starts from the first finger. cancelPendingAnimations may set pendingFit,
            // which the adjustCropToBounds end callback then honours.
            MotionEvent.ACTION_DOWN -> {
                cropAdjustStateCallback.onLockChanged(true)
                cropAdjustStateCallback.onMediaTouchStart()
                cancelMaskAndGridAnimations()
                animateMaskAndGrid(true)
                cancelPendingAnimations()
                touchMode = TouchMode.SCROLL
                scrollLastX = event.x
                scrollLastY = event.y
                isScrolled = true
                hasPinched = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                cropAdjustStateCallback.onLockChanged(true)
                cancelMaskAndGridAnimations()
                animateMaskAndGrid(true)
                cancelPendingAnimations()
                touchMode = TouchMode.SCALE
                // The distance between the first two pointers is the baseline for the first scale
                // step, and their midpoint is the first pan reference.
                lastPinchDistance = GeometryUtils.distance4(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                pinchCenter.set(
                        (event.getX(0) + event.getX(1)) / 2,
                        (event.getY(0) + event.getY(1)) / 2
                )
                hasPinched = true
                isScrolled = false
            }
            // Lifting any pointer ends the whole media gesture. The flags are reported and the
            // media is corrected to cover the frame again.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                touchMode = TouchMode.NONE
                touchState = HitTarget.NONE
                cropAdjustStateCallback.onFlags(hasPinched, isZoomedOut, isScrolled)
                adjustCropToBounds(true)
                animateMaskAndGrid(false)
            }
            MotionEvent.ACTION_MOVE -> {
                // Resets the scroll origin to the current position, so the pan continues from here
                // instead of jumping by the distance moved since the scroll began.
                if (touchMode == TouchMode.SCALE && event.pointerCount < 2) {
                    touchMode = TouchMode.SCROLL
                    scrollLastX = event.x
                    scrollLastY = event.y
                }
                when (touchMode) {
                    TouchMode.SCALE -> {
                        val dist = GeometryUtils.distance4(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                        // Each step scales by the ratio of successive distances. A pinch that
                        // widens from 100 to 110 zooms by 1.1, and one that narrows to 90 zooms by
                        // 0.9 and sets isZoomedOut.
                        var scaleFactor = dist / lastPinchDistance
                        if (scaleFactor < 0f) {
                            scaleFactor = 0f
                        }
                        isZoomedOut = scaleFactor < 1f
                        notifyBoundingBox(currentBox)
                        // The pinch midpoint is mapped into the media's anchor space, so the zoom
                        // stays centred under the fingers.
                        val anchor = mapToMedia(pinchCenter.x, pinchCenter.y)
                        mediaTransformListener.setAnchor(anchor.x, anchor.y)
                        mediaTransformListener.zoomBy(scaleFactor, scaleFactor)
                        lastPinchDistance = dist
                        // Moving the midpoint pans the media, letting one pinch zoom and drag at
                        // the same time.
                        val cx = (event.getX(0) + event.getX(1)) / 2
                        val cy = (event.getY(0) + event.getY(1)) / 2
                        mediaTransformListener.panBy(cx - pinchCenter.x, cy - pinchCenter.y)
                        pinchCenter.set(PointF(cx, cy))
                    }
                    // Pans by the finger movement since the previous MOVE event.
                    TouchMode.SCROLL ->  {
                        mediaTransformListener.panBy(
                                event.x - scrollLastX,
                                event.y - scrollLastY
                        )
                        scrollLastX = event.x
                        scrollLastY = event.y
                    }
                    else -> {}
                }
            }
        }
    }

    private fun dragBorder(x: Float, y: Float){
        val dx = x - lastTouchX
        val dy = y - lastTouchY
        when (activeHandle) {
            // With a free ratio, only the dragged edge moves. With a locked ratio, the two
            // perpendicular edges also move, each by half of the derived change. At ratio 2, a
            // left-edge dx of +20 moves top by +5 and bottom by -5, so the height shrinks by 10
            // while the width shrinks by 20.
            SelectHandle.BORDER_LEFT -> offsetFrameEdges(dx, if (cropRatio == 0f) 0f else dx / curCropRatioWithoutFree / 2, 0f, -(if (cropRatio == 0f) 0f else dx / curCropRatioWithoutFree / 2))
            SelectHandle.BORDER_RIGHT -> offsetFrameEdges(0f, -(if (cropRatio == 0f) 0f else dx / curCropRatioWithoutFree / 2), dx, if (cropRatio == 0f) 0f else dx / curCropRatioWithoutFree / 2)
            // The top and bottom edges use dy * ratio instead. At ratio 2, a dy of +10 moves left
            // by +10 and right by -10, so the width shrinks by 20 while the height shrinks by 10.
            SelectHandle.BORDER_TOP -> offsetFrameEdges(if (cropRatio == 0f) 0f else dy * curCropRatioWithoutFree / 2, dy, -(if (cropRatio == 0f) 0f else dy * curCropRatioWithoutFree / 2), 0f)
            SelectHandle.BORDER_BOTTOM -> offsetFrameEdges(-(if (cropRatio == 0f) 0f else dy * curCropRatioWithoutFree / 2), 0f, if (cropRatio == 0f) 0f else dy * curCropRatioWithoutFree / 2, dy)
            // With a locked ratio, the finger delta is replaced by its projection onto (ratio, 1).
            // The sign of each component is chosen per corner to match the directions in which
            // that corner grows or shrinks the frame.
            SelectHandle.CORNER_LU -> {
                var moveX = dx
                var moveY = dy
                if (cropRatio != 0f) {
                    val vec = PointF(curCropRatioWithoutFree, 1f)
                    val proj = GeometryUtils.projectOntoVector(vec, PointF(dx, dy))
                    moveX = proj.x
                    moveY = proj.y
                }
                offsetFrameEdges(moveX, moveY, 0f, 0f)
            }
            SelectHandle.CORNER_RU -> {
                var moveX = dx
                var moveY = dy
                if (cropRatio != 0f) {
                    val vec = PointF(-curCropRatioWithoutFree, 1f)
                    val proj = GeometryUtils.projectOntoVector(vec, PointF(dx, dy))
                    moveX = proj.x
                    moveY = proj.y
                }
                offsetFrameEdges(0f, moveY, moveX, 0f)
            }
            SelectHandle.CORNER_LD -> {
                var moveX = dx
                var moveY = dy
                if (cropRatio != 0f) {
                    val vec = PointF(curCropRatioWithoutFree, -1f)
                    val proj = GeometryUtils.projectOntoVector(vec, PointF(dx, dy))
                    moveX = proj.x
                    moveY = proj.y
                }
                offsetFrameEdges(moveX, 0f, 0f, moveY)
            }
            SelectHandle.CORNER_RD -> {
                var moveX = dx
                var moveY = dy
                if (cropRatio != 0f) {
                    val vec = PointF(-curCropRatioWithoutFree, -1f)
                    val proj = GeometryUtils.projectOntoVector(vec, PointF(dx, dy))
                    moveX = proj.x
                    moveY = proj.y
                }
                offsetFrameEdges(0f, 0f, moveX, moveY)
            }
            else -> {}
        }
        // After the move, the frame is pulled back inside safeRect and then inside the media's
        // corners. The size clamp comes last, so the minimum size wins over both limits.
        notifyBoundingBox(currentBox)
        val currentCorners = computeBoxPoints(currentBox)
        applyAdjustment(GeometryUtils.rectCorners(safeRect), GeometryUtils.rectCorners(currentFrame))
        applyAdjustment(currentCorners, GeometryUtils.rectCorners(currentFrame))
        clampToMinSize(currentFrame)
        setFrameRect(currentFrame)
    }

    private fun clampToMinSize(rect: RectF){
        // Returns at once when both sides already meet minCropSize.
        if (rect.width() >= minCropSize && rect.height() >= minCropSize) return
        var widthDelta: Float
        var heightDelta: Float
        // With a free ratio, only the side that is too short grows, by exactly its shortfall.
        if (cropRatio == 0f) {
            widthDelta = if (rect.width() < minCropSize) minCropSize - rect.width() else 0f
            heightDelta = if (rect.height() < minCropSize) minCropSize - rect.height() else 0f
        } else {
            val forRatio = curCropRatioWithoutFree
            val forHeight: Float
            val forWidth: Float
            // With a locked ratio, the shorter side is set to minCropSize and the other follows
            // the ratio. At ratio 2 the target height is minCropSize and the target width is twice
            // that.
            if (forRatio > 1) {
                forHeight = minCropSize
                forWidth = forHeight * forRatio
            } else {
                forWidth = minCropSize
                forHeight = forWidth / forRatio
            }
            widthDelta = forWidth - rect.width()
            heightDelta = forHeight - rect.height()
        }
        // Corners grow away from the opposite corner, which stays fixed. Edges grow the dragged
        // edge and split the growth on the other axis evenly between its two sides.
        when (activeHandle) {
            SelectHandle.CORNER_LU -> offsetFrameEdges(-widthDelta, -heightDelta, 0f, 0f)
            SelectHandle.CORNER_RU -> offsetFrameEdges(0f, -heightDelta, widthDelta, 0f)
            SelectHandle.CORNER_RD -> offsetFrameEdges(0f, 0f, widthDelta, heightDelta)
            SelectHandle.CORNER_LD -> offsetFrameEdges(-widthDelta, 0f, 0f, heightDelta)
            SelectHandle.BORDER_LEFT -> offsetFrameEdges(-widthDelta, -heightDelta / 2, 0f, heightDelta / 2)
            SelectHandle.BORDER_TOP -> offsetFrameEdges(-widthDelta / 2, -heightDelta, widthDelta / 2, 0f)
            SelectHandle.BORDER_RIGHT -> offsetFrameEdges(0f, -heightDelta / 2, widthDelta, heightDelta / 2)
            SelectHandle.BORDER_BOTTOM -> offsetFrameEdges(-widthDelta / 2, 0f, widthDelta / 2, heightDelta)
            else -> {}
        }
    }

    /**
     * Keeps the frame's aspect but fits it into safeRect and centres it there, moving the media
     * the same way so the visible crop does not change. For example, a 200x100 frame centred at
     * (150,150) whose target is 400x200 centred at (200,300) scales the media by 2 about (150,150)
     * and moves it by (50,150).
     */
    private fun fitToSafeRect(animate: Boolean) {
        val current = cropRect
        val fitSize = GeometryUtils.fitSizeToAspect(safeRect, current.width() / current.height())
        val rectToSafe = GeometryUtils.centerSizeInRect(safeRect, fitSize)
        // Any edge more than 0.01 away from the target counts as a change. Otherwise the scale and
        // translate stay null and the frame is left where it is.
        val safe: RectF
        val mediaScale: ScaleParam?
        val translate: TranslateParam?
        if (abs(current.left - rectToSafe.left) > 0.01 || abs(current.top - rectToSafe.top) > 0.01 || abs(current.right - rectToSafe.right) > 0.01 || abs(current.bottom - rectToSafe.bottom) > 0.01) {
            safe = rectToSafe
            mediaScale = ScaleParam(safe.width() / current.width(), safe.height() / current.height(), current.centerX(), current.centerY())
            notifyBoundingBox(currentBox)
            translate = TranslateParam(safe.centerX() - current.centerX(), safe.centerY() - current.centerY())
        } else {
            mediaScale = null
            translate = null
            safe = current
        }
        // When animating, the frame and media animate in parallel, and only the media end callback
        // reports. Without animation, the frame is set and the transform applied at once.
        if (animate) {
            animators.animateCropRect(current, safe)
            notifyBoundingBox(currentBox)
            animators.animateMedia(
                    currentBox.scale.x,
                    currentBox.scale.y,
                    currentBox.translate.x,
                    currentBox.translate.y,
                    mediaScale,
                    translate,
            ) {
                cropAdjustStateCallback.onRectChanged(cropRect)
                updateCropState()
            }
        } else {
            setFrameRect(safe)
            applyTransform(mediaScale, translate)
        }
    }

    /**
     * Used for the bounds checks in dragBorder and computeAdjustment.
     */
    private fun computeBoxPoints(box: MediaBoundingBox): List<PointF>{
        return GeometryUtils.rotatedCorners(box.lu, box.ru, box.rd, box.ld, box.rotation)
    }

    /**
     * Used only by updateCropState to compare the media against the original crop corners.
     */
    private fun computeBoxCorners(box: MediaBoundingBox): List<PointF>{
        return GeometryUtils.rotatedCornersAlt2(box.lu, box.ru, box.rd, box.ld, box.rotation)
    }

    /**
     * After a media gesture the frame stays where it is, and the media is scaled and moved until
     * it covers the frame.
     */
    private fun adjustCropToBounds(animate: Boolean) {
        val (mediaScale, translate) = computeAdjustment(cropRect)
        if (mediaScale == null && translate == null) {
            cropAdjustStateCallback.onRectChanged(cropRect)
            updateCropState()
        } else if (animate) {
            notifyBoundingBox(currentBox)
            animators.animateMedia(
                    currentBox.scale.x,
                    currentBox.scale.y,
                    currentBox.translate.x,
                    currentBox.translate.y,
                    mediaScale,
                    translate,
            ) {
                // If this gesture interrupted a crop animation, that fit is completed now instead
                // of reporting the state directly.
                if (pendingFit) {
                    finishPendingFit()
                } else {
                    cropAdjustStateCallback.onRectChanged(cropRect)
                    updateCropState()
                }
            }
        } else {
            applyTransform(mediaScale, translate)
        }
    }

    /**
     * Returns the scale and translation the media needs so that it covers the rect it is given.
     * Null parts mean no change, and an all-zero rect yields neither.
     */
    private fun computeAdjustment(safe: RectF): Pair<ScaleParam?, TranslateParam?> {
        var mediaScale: ScaleParam? = null
        var translate: TranslateParam? = null
        if (safe.left != 0f || safe.top != 0f || safe.right != 0f || safe.bottom != 0f) {
            val ratio = safe.width() / safe.height()
            notifyBoundingBox(currentBox)
            val points = computeBoxPoints(currentBox)
            val mediaPoint = PointF(currentBox.center.x, currentBox.center.y)
            val safePoint = PointF(safe.centerX(), safe.centerY())
            // fitRect is computed from the media's corner points, the media centre, the target
            // centre and the target's ratio.
            val fitRect = GeometryUtils.computeAlignedRect(points, mediaPoint, safePoint, ratio)
            lastAdjustedRect.set(fitRect)
            // Scaling is chosen only when fitRect is smaller than the target on both axes. A
            // 300x200 target with a 150x100 fitRect gives a scale of 2 on each axis about the
            // media centre, plus a move of that centre onto the target centre.
            if (safe.height() - fitRect.height() > 0f && safe.width() - fitRect.width() > 0f) {
                val scaleX = safe.width() / fitRect.width()
                val scaleY = safe.height() / fitRect.height()
                translate = TranslateParam(safePoint.x - mediaPoint.x, safePoint.y - mediaPoint.y)
                mediaScale = ScaleParam(scaleX, scaleY, mediaPoint.x, mediaPoint.y)
            } else {
                // Otherwise the media is only moved, by the negated cornerCorrection, and not at
                // all if that returns null.
                val corners = GeometryUtils.rectCornersAlt(safe)
                val correction = GeometryUtils.cornerCorrection(points, corners)
                if (correction != null) {
                    translate = TranslateParam(-correction.x, -correction.y)
                }
            }
        }
        return Pair(mediaScale, translate)
    }

    /**
     * Runs only when GeometryUtils.allPointsInside says the given corners do not all lie inside
     * safePoints. A free ratio takes a per-side offset, a locked ratio takes a diagonal one, and a
     * null offset leaves the frame as it is.
     */
    private fun applyAdjustment(corners: List<PointF>, safePoints: List<PointF>) {
        if (!GeometryUtils.allPointsInside(corners, safePoints)) {
            val ratio = if (cropRatio == 0f) {
                null
            } else if (cropRatio == -1f) {
                mediaSize.x / mediaSize.y
            } else {
                cropRatio
            }
            val offset = if (ratio == null) {
                GeometryUtils.snapOffsetForSide(corners, safePoints, activeHandle.adjustIndex)
            } else {
                GeometryUtils.diagonalSnapOffset(corners, safePoints, activeHandle.adjustIndex, ratio)
            } ?: return
            when (activeHandle) {
                SelectHandle.CORNER_LU -> offsetFrameEdges(offset.x, offset.y, 0f, 0f)
                SelectHandle.CORNER_RU -> offsetFrameEdges(0f, offset.y, offset.x, 0f)
                SelectHandle.CORNER_RD -> offsetFrameEdges(0f, 0f, offset.x, offset.y)
                SelectHandle.CORNER_LD -> offsetFrameEdges(offset.x, 0f, 0f, offset.y)
                // Edge handles move the dragged edge by the full offset and split the other axis
                // equally between its two sides, matching how dragBorder moves the edges.
                SelectHandle.BORDER_LEFT -> offsetFrameEdges(offset.x, offset.y / 2, 0f, -offset.y / 2)
                SelectHandle.BORDER_TOP -> offsetFrameEdges(offset.x / 2, offset.y, -offset.x / 2, 0f)
                SelectHandle.BORDER_RIGHT -> offsetFrameEdges(0f, -offset.y / 2, offset.x, offset.y / 2)
                SelectHandle.BORDER_BOTTOM -> offsetFrameEdges(-offset.x / 2, 0f, offset.x / 2, offset.y)
                else -> {}
            }
        }
    }

    /**
     * Edge strips span between the corner zones and are 2 * touchPadding thick, centred on the
     * edge. Corner boxes reach touchPadding outside the frame and cornerLength inside it. The
     * rects are stored on the SelectHandle values, not on the view.
     */
    private fun updateHandleRects(rect: RectF) {
        SelectHandle.BORDER_TOP.rect.set(rect.left + cornerLength, rect.top - touchPadding, rect.right - cornerLength, rect.top + touchPadding)
        SelectHandle.BORDER_BOTTOM.rect.set(rect.left + cornerLength, rect.bottom - touchPadding, rect.right - cornerLength, rect.bottom + touchPadding)
        SelectHandle.BORDER_LEFT.rect.set(rect.left - touchPadding, rect.top + cornerLength, rect.left + touchPadding, rect.bottom - cornerLength)
        SelectHandle.BORDER_RIGHT.rect.set(rect.right - touchPadding, rect.top + cornerLength, rect.right + touchPadding, rect.bottom - cornerLength)
        SelectHandle.CORNER_LU.rect.set(rect.left - touchPadding, rect.top - touchPadding, rect.left + cornerLength, rect.top + cornerLength)
        SelectHandle.CORNER_LD.rect.set(rect.left - touchPadding, rect.bottom - cornerLength, rect.left + cornerLength, rect.bottom + touchPadding)
        SelectHandle.CORNER_RU.rect.set(rect.right - cornerLength, rect.top - touchPadding, rect.right + touchPadding, rect.top + cornerLength)
        SelectHandle.CORNER_RD.rect.set(rect.right - cornerLength, rect.bottom - cornerLength, rect.right + touchPadding, rect.bottom + touchPadding)
    }

    /**
     * NONE means the touch missed every handle, and handleSingleTouch then treats it as a media
     * gesture.
     */
    private fun findHandleAt(x: Float, y: Float): SelectHandle {
        for (handle in handles) {
            if (handle.rect.contains(x, y)) {
                return handle
            }
        }
        return SelectHandle.NONE
    }


    /**
     * Unlike the cropRect setter, this also calls notifySelfChange after assigning. LiveData
     * setValue must run on the main thread, which holds for the animator callbacks that call it.
     */
    fun setFrameRect(rect: RectF) {
        frameRect.value = rect
        frameRect.notifySelfChange()
    }

    /**
     * Converts a view point into coordinates relative to currentBox's lu, ld and ru corners. These
     * are in the same space as the setAnchor(0.5f, 0.5f) used in resetToOrigin.
     */
    private fun mapToMedia(x: Float, y: Float): PointF {
        return GeometryUtils.anchorRatio(currentBox.lu, currentBox.ld, currentBox.ru, PointF(x, y))
    }

    /**
     * Changes only currentFrame. Nothing on screen changes until setFrameRect publishes it.
     */
    private fun offsetFrameEdges(left: Float, top: Float, right: Float, bottom: Float) {
        currentFrame.set(currentFrame.left + left, currentFrame.top + top, currentFrame.right + right, currentFrame.bottom + bottom)
    }

    private fun notifyBoundingBox(box: MediaBoundingBox) {
        mediaBoundingBoxUpdater.onSelected(box)
    }

    /**
     * Reports onReset only when the frame is within 0.5 of originCropRect and the media corners
     * are within 0.5 of that rect's corners. Any other case reports onCropChanged.
     */
    fun updateCropState() {
        notifyBoundingBox(currentBox)
        val rectEq = if (GeometryUtils.rectsAlmostEqual(cropRect, originCropRect, 0.5f)) {
            val corners = GeometryUtils.rectCorners(originCropRect)
            val boxCorners = computeBoxCorners(currentBox)
            GeometryUtils.pointListsClose(boxCorners, corners, 0.5f)
        } else {
            false
        }
        if (rectEq) {
            cropAdjustStateCallback.onReset()
        } else {
            cropAdjustStateCallback.onCropChanged()
        }
    }

    /**
     * This is the immediate form of animateMedia. It zooms multiplicatively about the mapped
     * anchor first, then pans additively.
     */
    private fun applyTransform(scale: ScaleParam?, translate: TranslateParam?) {
        if (scale != null) {
            val anchor = mapToMedia(scale.anchorX, scale.anchorY)
            mediaTransformListener.setAnchor(anchor.x, anchor.y)
            mediaTransformListener.zoomBy(scale.scaleX, scale.scaleY)
        }
        if (translate != null) {
            mediaTransformListener.panBy(translate.translateX, translate.translateY)
        }
    }

    /**
     * true dims the mask and shows the grid, and false restores both. An animation is skipped when
     * that alpha is already at its target. Each animation starts from the constant end value, not
     * from the current alpha.
     */
    private fun animateMaskAndGrid(animate: Boolean) {
        if (animate) {
            if (maskAlpha != maskDimAlpha) {
                animators.animateMask(maskMaxAlpha, maskDimAlpha)
            }
            if (gridAlpha != gridActiveAlpha) {
                animators.animateGrid(defaultGridAlpha, gridActiveAlpha)
            }
        } else {
            if (maskAlpha != maskMaxAlpha) {
                animators.animateMask(maskDimAlpha, maskMaxAlpha, 0)
            }
            if (gridAlpha != defaultGridAlpha) {
                animators.animateGrid(gridActiveAlpha, defaultGridAlpha, 0)
            }
        }
    }

    /**
     * A NaN coordinate becomes 0 when the float is turned into an int bound.
     */
    private fun toIntOrZero(value: Float): Int {
        return if (java.lang.Float.isNaN(value)) 0 else value.toInt()
    }

    private fun cancelMaskAndGridAnimations() {
        animators.cancelMaskAnimation()
        animators.cancelGridAnimation()
    }

    /**
     * Acts only when the crop animator has been started. It cancels both the media and crop
     * animations and sets pendingFit, so a later finishPendingFit or adjustCropToBounds end redoes
     * fitToSafeRect.
     */
    private fun cancelPendingAnimations() {
        if (animators.isCropStarted()) {
            animators.cancelMediaAnimation()
            animators.cancelCropAnimation()
            pendingFit = true
        }
    }

    /**
     * Runs fitToSafeRect with animation, then clears the flag.
     */
    fun finishPendingFit() {
        if (pendingFit) {
            fitToSafeRect(true)
            pendingFit = false
        }
    }

    /**
     * An inner class, so it reads and writes the view's maskAlpha and gridAlpha and calls
     * setFrameRect and mapToMedia directly.
     */
    inner class CropAnimators {
        val defaultDuration = 300L
        val shortDuration = 100L

        /**
         * These four animators are reused. Each animate call clears the old listeners and cancels
         * before re-arming, so a new request replaces the one in flight.
         */
        private val mediaAnimator = ValueAnimator.ofFloat(0f, 1f)
        private val cropAnimator = ValueAnimator.ofFloat(0f, 1f)
        private val maskAnimator = ValueAnimator.ofFloat(0f, 1f)
        private val gridAnimator = ValueAnimator.ofFloat(0f, 1f)

        /**
         * Covers only the media and crop animators. Rotation and the mask and grid animations do
         * not block touches.
         */
        fun isRunning(): Boolean{
            return mediaAnimator.isRunning || cropAnimator.isRunning
        }

        fun isCropStarted(): Boolean{
            return cropAnimator.isStarted
        }

        /**
         * Targets are absolute: the scale multiplies the start scale and the translate adds to the
         * start translate, and each tick interpolates with zoomTo and moveTo. A start scale of 1.5
         * with scaleX 2 goes from 1.5 to 3.0, reaching 2.25 at v = 0.5.
         */
        fun animateMedia(
                startScaleX: Float,
                startScaleY: Float,
                startTranslateX: Float,
                startTranslateY: Float,
                scale: ScaleParam?,
                translate: TranslateParam?,
                delay: Long = 0L,
                onEnd: (() -> Unit)? = null
        ) {
            // Listeners are removed before cancel, so cancelling the previous run cannot fire its
            // old end callback.
            mediaAnimator.removeAllUpdateListeners()
            mediaAnimator.removeAllListeners()
            mediaAnimator.cancel()
            // A null scale or translate keeps that part at its start value, and the matching call
            // is skipped on each tick.
            val scaleTx = if (scale != null) startScaleX * scale.scaleX else startScaleX
            val scaleTy = if (scale != null) startScaleY * scale.scaleY else startScaleY
            val translateTx = if (translate != null) startTranslateX + translate.translateX else startTranslateX
            val translateTy = if (translate != null) startTranslateY + translate.translateY else startTranslateY
            // The anchor is set once, before the animation starts, from the view point given in
            // the scale parameters.
            if (scale != null) {
                val anchor = mapToMedia(scale.anchorX, scale.anchorY)
                mediaTransformListener.setAnchor(anchor.x, anchor.y)
            }
            mediaAnimator.addUpdateListener { valueAnimator ->
                val v = valueAnimator.animatedValue as Float
                if (scale != null) {
                    mediaTransformListener.zoomTo(startScaleX + (scaleTx - startScaleX) * v, startScaleY + (scaleTy - startScaleY) * v)
                }
                if (translate != null) {
                    mediaTransformListener.moveTo(startTranslateX + (translateTx - startTranslateX) * v, startTranslateY + (translateTy - startTranslateY) * v)
                }
            }
            mediaAnimator.setAnimatorEndListener { onEnd?.invoke() }
            mediaAnimator.duration = defaultDuration
            mediaAnimator.interpolator = DecelerateInterpolator()
            mediaAnimator.startDelay = delay
            mediaAnimator.start()
        }

        /**
         * Builds a new animator on every call, so it is never cancelled by the other animate
         * methods and isRunning does not count it.
         */
        fun animateRotate(
                startRotation: Float,
                rotationDelta: Float,
                onEnd: (() -> Unit)? = null
        ) {
            ValueAnimator.ofFloat(0f, rotationDelta).run {
                addUpdateListener { valueAnimator ->
                    val v = valueAnimator.animatedValue as Float
                    mediaTransformListener.setRotateTo(startRotation + v)
                }
                setAnimatorEndListener { onEnd?.invoke() }
                duration = defaultDuration
                interpolator = DecelerateInterpolator()
                start()
            }
        }

        /**
         * Interpolates the centre and the per-axis scale linearly, rebuilding the frame through
         * setFrameRect on each tick. A 200x100 frame at (100,100) animating to 400x100 at
         * (200,100) is 300 wide and centred at x 150 when v = 0.5.
         */
        fun animateCropRect(
                srcRect: RectF,
                dstRect: RectF,
                delay: Long = 0L,
                onEnd: (() -> Unit)? = null
        ) {
            cropAnimator.run {
                removeAllListeners()
                removeAllUpdateListeners()
                cancel()
                val centerX = srcRect.centerX()
                val centerY = srcRect.centerY()
                // The source rect may be mutated while animating, so its size is captured up front
                val srcWidth = srcRect.width()
                val srcHeight = srcRect.height()
                // A zero source width or height makes these factors infinite or NaN.
                val dstScaleX = dstRect.width() / srcRect.width()
                val dstScaleY = dstRect.height() / srcRect.height()
                val centerDeltaX = dstRect.centerX() - centerX
                val centerDeltaY = dstRect.centerY() - centerY
                addUpdateListener { valueAnimator ->
                    val v = valueAnimator.animatedValue as Float
                    val scaleY = 1f + (dstScaleY - 1f) * v
                    val currCenterX = centerX + centerDeltaX * v
                    val currCenterY = centerY + centerDeltaY * v
                    val scaleX = 1f + (dstScaleX - 1f) * v
                    val newWidth = scaleX * srcWidth
                    val newHeight = scaleY * srcHeight
                    setFrameRect(RectF(
                            currCenterX - newWidth / 2,
                            currCenterY - newHeight / 2,
                            currCenterX + newWidth / 2,
                            currCenterY + newHeight / 2
                    ))
                    invalidate()
                }
                duration = defaultDuration
                startDelay = delay
                interpolator = DecelerateInterpolator()
                setAnimatorEndListener { onEnd?.invoke() }
                start()
            }
        }

        /**
         * Rising alpha, which restores the mask, takes defaultDuration. Falling alpha, which dims
         * it, takes shortDuration.
         */
        fun animateMask(from: Int, to: Int, delay: Long = 0L) {
            maskAnimator.run {
                removeAllListeners()
                removeAllUpdateListeners()
                cancel()
                addUpdateListener { valueAnimator ->
                    val v = valueAnimator.animatedValue as Float
                    maskAlpha = (from + (to - from) * v).toInt()
                    invalidate()
                }
                duration = if (to > from) defaultDuration else shortDuration
                interpolator = DecelerateInterpolator()
                startDelay = delay
                start()
            }
        }

        fun animateGrid(from: Int, to: Int, delay: Long = 0L) {
            gridAnimator.run {
                removeAllListeners()
                removeAllUpdateListeners()
                cancel()
                addUpdateListener { valueAnimator ->
                    val v = valueAnimator.animatedValue as Float
                    gridAlpha = (from + (to - from) * v).toInt()
                    invalidate()
                }
                // The grid uses the opposite rule: fading out takes defaultDuration and fading in
                // takes shortDuration.
                duration = if (from > to) defaultDuration else shortDuration
                startDelay = delay
                interpolator = DecelerateInterpolator()
                start()
            }
        }

        /**
         * These cancel methods keep the listeners attached. Only the next animate call clears
         * them.
         */
        fun cancelGridAnimation() {
            gridAnimator.cancel()
        }

        fun cancelMaskAnimation() {
            maskAnimator.cancel()
        }

        fun cancelMediaAnimation() {
            mediaAnimator.cancel()
        }

        fun cancelCropAnimation() {
            cropAnimator.cancel()
        }
    }

    companion object
}
