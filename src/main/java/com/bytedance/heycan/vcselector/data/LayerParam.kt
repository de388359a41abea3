package com.bytedance.heycan.vcselector.data

/**
 * 图层参数
 */
data class LayerParam(
        val scaleX: Float,
        val scaleY: Float,
        val translateX: Float,
        val translateY: Float,
        val rotation: Float,
        val mediaWidth: Float, // 媒体宽度
        val mediaHeight: Float, // 媒体高度
        val cropWidth: Float, // 裁剪区域宽度
        val cropHeight: Float // 裁剪区域高度
)
