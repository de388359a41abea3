/*
 * Immutable pair of x and y translation offsets, compared by value.
 */
package com.bytedance.heycan.editor.i

data class TranslateParam(
    val translateX: Float,
    val translateY: Float
)
