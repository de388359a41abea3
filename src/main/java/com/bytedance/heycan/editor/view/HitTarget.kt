package com.bytedance.heycan.editor.view

//点击目标
enum class HitTarget {
    /**
     * Used when the touch lands in neither the border nor the media area.
     */
    NONE,
    BORDER, //轮廓区
    MEDIA //媒体区
}
