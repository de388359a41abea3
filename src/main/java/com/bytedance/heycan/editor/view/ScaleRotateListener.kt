package com.bytedance.heycan.editor.view

/**
 * Receives size, anchor, zoom, pan, move and rotate requests, plus a reset.
 */
interface ScaleRotateListener {
    fun setSize(width: Float, height: Float)

    fun setAnchor(anchorX: Float, anchorY: Float)

    fun zoomBy(scaleX: Float, scaleY: Float)

    fun zoomTo(scaleX: Float, scaleY: Float)

    fun panBy(dx: Float, dy: Float)

    fun moveTo(x: Float, y: Float)

    fun reset()

    fun setRotateTo(rotation: Float)
}
