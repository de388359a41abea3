/*
 * Value holder for a layer's scale, translation and rotation, plus media and crop sizes, all
 * floats.
 */
package com.bytedance.heycan.editor.export

data class LayerParam(
    val scaleX: Float,
    val scaleY: Float,
    val translateX: Float,
    val translateY: Float,
    val rotation: Float,
    val mediaWidth: Float,
    val mediaHeight: Float,
    val cropWidth: Float,
    val cropHeight: Float
)
