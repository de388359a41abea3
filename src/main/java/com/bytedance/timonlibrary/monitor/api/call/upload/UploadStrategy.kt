/*
 * Declares what each uploader provides, and holds isSampled, the shared check whose result both
 * uploaders' isSatisfyUpload return.
 */
package com.bytedance.timonlibrary.monitor.api.call.upload

import android.os.SystemClock
import com.bytedance.timonlibrary.core.TimonLogger
import com.bytedance.timonlibrary.monitor.api.call.PrivacyEvent

interface UploadStrategy {
    fun upload(logEvent: PrivacyEvent)
    fun isConfigEnabled(): Boolean
    fun isSatisfyUpload(logEvent: PrivacyEvent): Boolean
    fun isDeferred(): Boolean

    companion object {
        fun isSampled(rate: Int): Boolean {
            TimonLogger.debug(TAG, "isSatisfyUpload: rate:$rate")
            if (rate <= 0) {
                TimonLogger.debug(TAG, "isSatisfyUpload: rate is 0, stop")
                return false
            }
            // 获取自启动到现在的毫秒数
            val cur = SystemClock.elapsedRealtime() % rate
            TimonLogger.debug(TAG, "isSatisfyUpload: cur=$cur, rate=$rate")
            return cur == 0L
        }

        private const val TAG = "ApiMonitorCall"
    }

}
