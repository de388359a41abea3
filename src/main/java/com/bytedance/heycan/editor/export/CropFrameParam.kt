/*
 * Holds a crop frame's ratio type label and its rotation angle.
 */
package com.bytedance.heycan.editor.export

data class CropFrameParam(
    val ratioType: String,
    val angle: Float
)
