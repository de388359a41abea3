/*
 * Lists the border and corner handles plus NONE, each with an adjustIndex and one mutable RectF
 * shared wherever that constant is used.
 */
package com.bytedance.heycan.editor.view

import android.graphics.RectF

internal enum class SelectHandle(val adjustIndex: Int) {
    BORDER_TOP(5),
    BORDER_BOTTOM(7),
    BORDER_LEFT(4),
    BORDER_RIGHT(6),
    CORNER_LU(0),
    CORNER_RU(1),
    CORNER_RD(2),
    CORNER_LD(3),
    NONE(-1);

    val rect = RectF()
}
