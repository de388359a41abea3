/*
 * Lets an editing view report gesture flags, touches, crop, rectangle, lock and reset events to a
 * listener, with paired start and end calls for drags and scales.
 */
package com.bytedance.heycan.editor.view

import android.graphics.RectF

interface EditCallback {
    /**
     * Passes whether the gesture pinched, zoomed out and scrolled.
     */
    fun onFlags(hasPinched: Boolean, isZoomedOut: Boolean, isScrolled: Boolean)

    fun onMediaTouchStart()

    fun onCropChanged()

    fun onRectChanged(rect: RectF)

    fun onLockChanged(locked: Boolean)

    fun onDragStart()

    fun onDragEnd()

    fun onScaleStart()

    fun onScaleEnd()

    fun onReset()
}
