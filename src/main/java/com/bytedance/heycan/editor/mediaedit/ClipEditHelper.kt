package com.bytedance.heycan.editor.mediaedit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.animation.DecelerateInterpolator
import com.bytedance.dreamworks.SceneEditView
import com.bytedance.dreamworks.element.VisibleClip
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.editor.view.CropView

/**
 * Moves the media clip with the crop frame: the clip is scaled about the frame's centre, at once
 * or animated over [duration].
 */
class ClipEditHelper {
    val duration = 300L

    /** Fits the clip into the crop rect: scaled by [scale] and centred on it. */
    fun updateClip(editView: SceneEditView, clip: VisibleClip, cropView: CropView, scale: Float,
                   immediate: Boolean, done: (() -> Unit)? = null) {
        val rect = cropView.cropRect
        if (!scale.isFinite() || scale <= 0f || rect.isEmpty) {
            done?.invoke()
            return
        }
        // The position is the top-left of the unscaled bounds, and scale acts about the anchor:
        // the scaled box is centred at x + w * (a + s * (0.5 - a)).
        val sx = clip.scaleX * scale
        val sy = clip.scaleY * scale
        val w = clip.bounds.width()
        val h = clip.bounds.height()
        val a = clip.anchorPoint
        val to = ClipAnimationState(clip, sx, sy, rect.centerX() - w * (a.x + sx * (0.5f - a.x)),
            rect.centerY() - h * (a.y + sy * (0.5f - a.y)), a)
        run(editView, listOf(ClipAnimationState.of(clip) to to), if (immediate) 0L else duration, done)
    }

    /** Scales the clip about the crop rect's centre, keeping its offset from it in proportion. */
    fun scaleClip(editView: SceneEditView, clip: VisibleClip, scale: Float, duration: Long, cb: () -> Unit) {
        val rect = editView.getExportRect()
        if (rect == null || !scale.isFinite() || scale <= 0f) {
            cb()
            return
        }
        val cx = rect.centerX()
        val cy = rect.centerY()
        // The anchor's position moves about the centre; the position is the anchor less w * a.
        val ax = clip.bounds.width() * clip.anchorPoint.x
        val ay = clip.bounds.height() * clip.anchorPoint.y
        val to = ClipAnimationState(clip, clip.scaleX * scale, clip.scaleY * scale,
            cx + (clip.x + ax - cx) * scale - ax, cy + (clip.y + ay - cy) * scale - ay, clip.anchorPoint)
        run(editView, listOf(ClipAnimationState.of(clip) to to), duration, cb)
    }

    private fun run(editView: SceneEditView, states: List<Pair<ClipAnimationState, ClipAnimationState>>,
                    duration: Long, done: (() -> Unit)?) {
        val listener = ClipAnimationUpdateListener(states)
        if (duration <= 0L) {
            listener.apply(1f)
            done?.invoke()
            return
        }
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener(listener)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    done?.invoke()
                }
            })
            start()
        }
    }
}

/** A clip's transform at one end of an animation. */
data class ClipAnimationState(
    val clip: VisibleClip,
    val scaleX: Float,
    val scaleY: Float,
    val translateX: Float,
    val translateY: Float,
    val anchor: PointF
) {
    companion object {
        fun of(clip: VisibleClip) =
            ClipAnimationState(clip, clip.scaleX, clip.scaleY, clip.x, clip.y, clip.anchorPoint)
    }
}

/** Sets each clip to from + (to - from) * fraction. */
class ClipAnimationUpdateListener(private val states: List<Pair<ClipAnimationState, ClipAnimationState>>) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        apply(animation.animatedFraction)
    }

    fun apply(fraction: Float) {
        for ((from, to) in states) {
            val clip = from.clip
            clip.anchorPoint = to.anchor
            clip.scaleX = from.scaleX + (to.scaleX - from.scaleX) * fraction
            clip.scaleY = from.scaleY + (to.scaleY - from.scaleY) * fraction
            clip.x = from.translateX + (to.translateX - from.translateX) * fraction
            clip.y = from.translateY + (to.translateY - from.translateY) * fraction
            clip.invalidate()
        }
    }
}

/** After the clip has been scaled for the crop view: the text layer and seek bar follow the frame. */
class ClipRectCallback(private val fragment: MediaEditFragment, private val show: Boolean) : () -> Unit {
    override fun invoke() {
        fragment.isCropping = show
        val rect = fragment.cropView.cropRect
        fragment.textEventView.setCropRect(rect)
        fragment.layoutSeekBar(rect)
    }
}

/** After the clip has been refitted: cropping is over, and a text layer held back is shown. */
class FinishCropCallback(private val fragment: MediaEditFragment) : () -> Unit {
    override fun invoke() {
        fragment.isCropping = false
        if (fragment.isPendingTextLayout) {
            fragment.isPendingTextLayout = false
            fragment.textEventView.show()
        }
    }
}
