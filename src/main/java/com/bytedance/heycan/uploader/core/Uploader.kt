/*
 * Lifecycle of one upload, implemented here by ImageUploader's SDK-backed uploader.
 */
package com.bytedance.heycan.uploader.core

/**
 * 文件上传抽象接口
 *
 */
interface Uploader {
    fun start()

    fun stop()

    fun close()
}
