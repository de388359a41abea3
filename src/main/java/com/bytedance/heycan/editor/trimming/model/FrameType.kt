/*
 * Distinguishes head/tail frame entries from ordinary item frames, each tagged with an integer
 * code.
 */
package com.bytedance.heycan.editor.trimming.model

/** 帧图片类型。 */
enum class FrameType(value: Int) {
    HEADTAIL(0),

    ITEM(1)
}
