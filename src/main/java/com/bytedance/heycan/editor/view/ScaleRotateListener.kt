package com.bytedance.heycan.editor.view

/**
 * Receives move, scroll, zoom, pan and rotate requests, plus a reset.
 */
interface ScaleRotateListener {
    fun moveBy(dx: Float, dy: Float)

    fun scrollBy(distanceX: Float, distanceY: Float)

    fun zoomBy(scaleFactor: Float, ratio: Float)

    fun zoomTo(scaleFactor: Float, ratio: Float)

    fun panTo(targetRatio: Float, ratio: Float)

    fun rotateBy(scaleFactor: Float, ratio: Float)

    fun reset()

    fun setRotateTo(rotation: Float)
}
