/*
 * Logging sink through which the uploader writes its info and warning messages.
 */
package com.bytedance.heycan.uploader.api

interface UploadLogger {
    fun info(tag: String, message: String)
    fun warn(tag: String, message: String)
}
