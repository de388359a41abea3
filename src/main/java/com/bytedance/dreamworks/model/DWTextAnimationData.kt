/*
 * Immutable value holding a text animation's path, type, duration and canvas size.
 */
package com.bytedance.dreamworks.model

import android.util.SizeF

data class DWTextAnimationData(
    val path: String = "",
    val type: Int = 0,
    val duration: Double,
    val canvasSize: SizeF
)
