/*
 * Immutable x and y scale factors together with an x and y anchor.
 */
package com.bytedance.heycan.editor.i

data class ScaleParam(
    val scaleX: Float,
    val scaleY: Float,
    val anchorX: Float,
    val anchorY: Float
)
