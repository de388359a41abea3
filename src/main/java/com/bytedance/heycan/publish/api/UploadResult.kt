/*
 * An upload outcome; only code 1 counts as success, so empty (code -1) never does.
 */
package com.bytedance.heycan.publish.api

class UploadResult(var text: String?, var code: Int?, var detail: String? = "") {

    companion object {
        val empty: UploadResult = UploadResult(null, -1)
    }

    fun isSuccess(): Boolean {
        return code != null && code == 1
    }
}
