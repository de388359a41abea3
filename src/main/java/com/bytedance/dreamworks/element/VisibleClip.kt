/*
 * Mirrors a clip's position, transform, timing and visibility from Kotlin properties into a native
 * scene object through JNI calls keyed by nativeHandle. Each setter stores the value first and
 * forwards it only while the handle is non-zero. Rotation, scale, anchor and bounds also stop
 * forwarding once the renderer reports release. Native y grows upwards, so y, the anchor and the
 * box corners are flipped against a window height that the renderer's size callbacks keep current.
 */
package com.bytedance.dreamworks.element

import android.graphics.PointF
import android.graphics.RectF
import android.util.Size
import com.bytedance.dreamworks.SceneRenderer
import com.bytedance.dreamworks.Track
import com.bytedance.heycan.diff.distanceOf

abstract class VisibleClip(
    private val sceneEditor: SceneRenderer
) : SceneRenderer.SizeListener, ClipLifecycle {

    /**
     * Must be assigned before it is first read, or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var track: Track

    open var x: Float = 0f
        set(value) {
            field = value
            if (nativeHandle != 0L) {
                nativeSetX(nativeHandle, value)
            }
        }

    // Native y grows upwards, so it is flipped against the window height
    open var y: Float = 0f
        set(value) {
            field = value
            if (nativeHandle != 0L) {
                // The native value measures to the clip's bottom edge: with window height 1000, y
                // = 100 and bounds height 200, it sends 1000 - 100 - 200 = 700. Because
                // bounds.height() is read here, set bounds before y.
                nativeSetY(nativeHandle, windowSize.height - value - bounds.height())
            }
        }

    var rotation = 0f
        set(value) {
            field = value
            if (!sceneEditor.hasRelease && nativeHandle != 0L) {
                nativeSetRotation(nativeHandle, value)
            }
        }

    var scaleX = 1f
        set(value) {
            field = value
            if (!sceneEditor.hasRelease && nativeHandle != 0L) {
                nativeSetScaleX(nativeHandle, value)
            }
        }

    var scaleY = 1f
        set(value) {
            field = value
            if (!sceneEditor.hasRelease && nativeHandle != 0L) {
                nativeSetScaleY(nativeHandle, value)
            }
        }

    var anchorPoint = PointF(0f, 0f)
        set(value) {
            field = value
            if (!sceneEditor.hasRelease && nativeHandle != 0L) {
                // The anchor's y is mirrored as 1 - y, so (0.25, 0.25) reaches the native side as
                // (0.25, 0.75).
                nativeSetAnchorPoint(
                    nativeHandle,
                    value.x,
                    1 - value.y
                )
            }
        }
    var bounds: RectF = RectF()
        set(value) {
            field = value
            if (!sceneEditor.hasRelease && nativeHandle != 0L) {
                // Only the rectangle is sent. The native y, which depends on bounds.height(), is
                // recomputed only by the y setter or onSizeChanged.
                nativeSetBounds(
                    nativeHandle,
                    value.left,
                    value.top,
                    value.right,
                    value.bottom
                )
            }
        }

    var startTimeMs: Int = 0
        set(value) {
            field = value
            if (nativeHandle != 0L) {
                nativeSetStartTimeMs(nativeHandle, value)
            }
        }

    var visible: Boolean = true
        set(value) {
            field = value
            if (nativeHandle != 0L) {
                nativeSetVisible(nativeHandle, value)
            }
        }

    var duration: Int = 0
        set(value) {
            field = value
            if (nativeHandle != 0L) {
                nativeSetDuration(nativeHandle, value)
            }
        }

    var windowSize: Size = sceneEditor.windowSize

    fun getBoundingBox(): BoundingBoxPoint? {
        if (!sceneEditor.hasRelease && nativeHandle != 0L) {
            // The array is read as four x,y pairs in the order ld, lu, ru, rd, each y flipped:
            // with height 1000, a native y of 200 becomes 800.
            val points = nativeGetObbPoints(nativeHandle)
            if (points != null) {
                return BoundingBoxPoint(
                    ld = PointF(points[0], windowSize.height - points[1]),
                    lu = PointF(points[2], windowSize.height - points[3]),
                    ru = PointF(points[4], windowSize.height - points[5]),
                    rd = PointF(points[6], windowSize.height - points[7])
                )
            }
        }
        // Reached after release, without a handle, or when the native side returns no points.
        return null
    }

    fun resetTransform() {
        if (nativeHandle != 0L) {
            // Only the native transform is reset; the rotation, scale and anchorPoint fields keep
            // their old values.
            nativeResetTransform(nativeHandle)
        }
    }


    open fun invalidate() {
        if (!sceneEditor.hasRelease && nativeHandle != 0L) {
            nativeInvalidate(nativeHandle)
        }
    }

    init {
        sceneEditor.addSizeListener(this)
    }

    override fun onAttach() {
    }

    override fun onDetach() {
    }

    override fun release() {
        // Undoes the registration made in init; overrides should call this so a released clip
        // stops receiving size changes.
        sceneEditor.removeSizeListener(this)
    }

    override fun onSizeChanged(size: Size) {
        this.windowSize = size
        if (!sceneEditor.hasRelease && nativeHandle != 0L) {
            // Reapplies the flip with the new height and the current y and bounds, so the clip
            // keeps its distance from the top edge.
            nativeSetY(nativeHandle, windowSize.height - y - bounds.height())
        }
    }

    class BoundingBoxPoint(
        val ld: PointF,
        val lu: PointF,
        val ru: PointF,
        val rd: PointF
    ) {
        /**
         * The center is the midpoint of the ld–ru diagonal, e.g. ld (0,0) and ru (4,2) give (2,1).
         * Width runs along ld–rd and height along ld–lu, so both follow rotation.
         */
        val center = PointF((ld.x + ru.x) / 2, (ld.y + ru.y) / 2)
        val width = ld.distanceOf(rd)
        val height = ld.distanceOf(lu)

        constructor() : this(PointF(), PointF(), PointF(), PointF())

        override fun toString(): String {
            return "BoundingBoxPoint(ld = $ld, lu = $lu, ru = $ru, rd = $rd)"
        }
    }

    companion object {
        /**
         * Calling any of these before the library providing them is loaded throws
         * UnsatisfiedLinkError.
         */
        @JvmStatic external fun nativeSetX(handle: Long, x: Float)
        @JvmStatic external fun nativeGetX(handle: Long): Float
        @JvmStatic external fun nativeSetY(handle: Long, y: Float)
        @JvmStatic external fun nativeGetY(handle: Long): Float
        @JvmStatic external fun nativeSetRotation(handle: Long, rotation: Float)
        @JvmStatic external fun nativeSetScaleX(handle: Long, scaleX: Float)
        @JvmStatic external fun nativeSetScaleY(handle: Long, scaleY: Float)
        @JvmStatic external fun nativeResetTransform(handle: Long)
        @JvmStatic external fun nativeSetAnchorPoint(handle: Long, x: Float, y: Float)
        @JvmStatic external fun nativeGetObbPoints(handle: Long): FloatArray?
        @JvmStatic external fun nativeSetBounds(handle: Long, left: Float, top: Float, right: Float, bottom: Float)
        @JvmStatic external fun nativeSetStartTimeMs(handle: Long, startTimeMs: Int)
        @JvmStatic external fun nativeInvalidate(handle: Long)
        @JvmStatic external fun nativeSetDuration(handle: Long, duration: Int)
        @JvmStatic external fun nativeSetVisible(handle: Long, visible: Boolean)
    }
}
