/*
 * Receives push SDK callbacks for open, events, close and registration results, and only writes
 * each one to the debug log under the PUSH_CALLBACK tag.
 */
package com.bytedance.heycan.init.sdk.core

import android.content.Context
import com.bytedance.heycan.delegate.AppLogger
import com.lm.components.push.api.PushEventListener
import org.json.JSONObject

class PushCallbackImpl(val context: Context) : PushEventListener {
    override fun onOpen() {
        AppLogger.logDebug(PUSH_CALLBACK, "showBadger")
    }

    /**
     * Both arguments are nullable and are interpolated as-is, so a missing value is logged as
     * "null".
     */
    override fun onEvent(event: String?, jsonObject: JSONObject?) {
        AppLogger.logDebug(
            PUSH_CALLBACK,
            "onEventV3 eventName: $event, jsonObject: $jsonObject"
        )
    }

    override fun onClose() {
        AppLogger.logDebug(PUSH_CALLBACK, "registerSettingsUpdateListener")
    }

    override fun onResult(success: Boolean, type: Int) {
        AppLogger.logDebug(
            PUSH_CALLBACK,
            "onRegisterResult success: $success, type: $type"
        )
    }

    companion object {
        const val PUSH_CALLBACK = "yxcore-core-i-PushCallback"
    }

}
