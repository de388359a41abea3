/*
 * Holds one video frame thumbnail: its sequence index, an optional bitmap and its FrameType kind.
 */
package com.bytedance.heycan.editor.trimming.model

import android.graphics.Bitmap

data class FrameObj(
        /** 帧图片的序号 */
        var index: Int = 0,
        /** 帧图片 */
        var bitmap: Bitmap? = null,
        /** 帧图片类型 */
        var type: FrameType = FrameType.ITEM
)
