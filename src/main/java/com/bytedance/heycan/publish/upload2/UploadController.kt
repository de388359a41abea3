/*
 * Starts, cancels and pauses uploads keyed by file path, reporting to the given UploadListener.
 */
package com.bytedance.heycan.publish.upload2

interface UploadController {

    fun startUpload(filePath: String, listener: UploadListener)

    fun cancelUpload(filePath: String)

    fun pauseUpload(filePath:String)
}
