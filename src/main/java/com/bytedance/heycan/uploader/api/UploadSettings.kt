/*
 * Tuning values read by the uploader; the implementation in UploaderSdk returns fixed constants.
 */
package com.bytedance.heycan.uploader.api

interface UploadSettings {
    fun getThreadCount(): Int
    fun getTimeoutSeconds(): Int
    fun getSocketNum(): Int
    fun getMaxFailTime(): Int
    fun getFileRetryCount(): Int
    fun getTimeoutMillis(): Long
    fun getTranTimeOutUnit(): Int
    fun getRetryInterval(): Int
}
