package com.bytedance.heycan.mediaselector.config

/**
 * 媒体类型
 *
 * @property value 值
 */
enum class MediaType(val value: Int) {
    IMAGE(0), VIDEO(1), GIF(2)
}
