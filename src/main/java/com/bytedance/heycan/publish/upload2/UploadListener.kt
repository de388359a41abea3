/*
 * Receives an upload's state changes, each with an optional JSON payload, plus progress values;
 * MockUploader sends progress 1 to 100.
 */
package com.bytedance.heycan.publish.upload2

import org.json.JSONObject

interface UploadListener {

    enum class UploadState{
        STATE_IDLE,
        STATE_UPLOADING,
        STATE_SUCCESS,
        STATE_FAILED
    }

    fun onStateChanged(state: UploadState, json: JSONObject? = null)

    fun onProgress(progress: Int)
}
