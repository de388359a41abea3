package com.bytedance.heycan.uploader.type

/**
 * 文件类型定义
 */
enum class FileType {
    /**
     * 视频文件
     */
    TYPE_VIDEO,

    /**
     * 音频文件
     */
    TYPE_AUDIO,

    /**
     * 文件
     */
    TYPE_FILE,

    /**
     * 图片文件
     */
    TYPE_IMAGE,
}
