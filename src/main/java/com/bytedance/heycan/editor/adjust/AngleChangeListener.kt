/*
 * Receives rotation events from the crop panel's slider and rotate button.
 */
package com.bytedance.heycan.editor.adjust

interface AngleChangeListener {
    fun onRotateClick(clockwise: Boolean)
    fun onSliderStart()
    fun onAngleChanged(angle: Float, dragOffset: Float, isDragging: Boolean = false)
    fun onSliderEnd()
}
