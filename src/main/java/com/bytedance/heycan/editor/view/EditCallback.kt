package com.bytedance.heycan.editor.view

import android.graphics.RectF

interface EditCallback {
    /**
     * Passes which of the zoom, rotate and drag gestures are allowed.
     */
    fun onFlags(canZoom: Boolean, canRotate: Boolean, canDrag: Boolean)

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
