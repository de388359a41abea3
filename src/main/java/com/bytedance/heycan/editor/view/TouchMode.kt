/*
 * Names the active gesture mode: scrolling, scaling or none.
 */
package com.bytedance.heycan.editor.view

enum class TouchMode {
    SCROLL, SCALE, NONE
}
