/*
 * Holds the trimming strip's sizes in pixels, converted from dp once when the object loads and
 * exposed read-only. playHeadOffset is half the indicator width, using integer division, so 5px
 * gives 2.
 */
package com.bytedance.heycan.editor.trimming

import com.bytedance.heycan.ui.dp

object TrimmingDimens {
    private val frameSizePx = 50.dp()
    private val handleWidthPx = 16.dp()
    private val borderWidthPx = 2.dp()
    private val indicatorWidthPx = 2.dp()

    val frameSize: Int
        get() = frameSizePx
    val handleWidth: Int
        get() = handleWidthPx
    val borderWidth: Int
        get() = borderWidthPx
    val indicatorWidth: Int
        get() = indicatorWidthPx
    // half the play head's width, which is the indicator width
    val playHeadOffset: Int
        get() = indicatorWidthPx / 2
}
