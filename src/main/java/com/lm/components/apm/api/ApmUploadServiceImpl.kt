/*
 * Implements ApmUploadService and adds helpers for environment parameters, traces, type checks and
 * the device id. syncEnvArguments and setDeviceId both write into the JSONObject returned by
 * c_2.o(). Before SlardarManager is initialized, syncEnvArguments only stores the map on
 * SlardarManager. activeUploadAlog wraps the Kotlin callbacks in e and d_2 objects.
 */
package com.lm.components.apm.api

import com.bytedance.apm.a.d_2
import com.bytedance.apm.a.e
import com.bytedance.apm.b_2
import com.bytedance.apm.c_2
import com.bytedance.apm.internal.ApmDelegate
import com.lm.components.apm.ApmTrace
import com.lm.components.apm.SlardarManager
import org.json.JSONObject

class ApmUploadServiceImpl : ApmUploadService {

    /**
     * Keys already present are rewritten only when overwrite is true, and new keys are always
     * added. Example: with existing {k1: a}, input {k1: b, k2: c} and overwrite false, only k2 is
     * written.
     */
    fun syncEnvArguments(envArguments: Map<String, String>, overwrite: Boolean) {
        if (!SlardarManager.isInitialized) {
            // Before initialization the whole map replaces extraParams and nothing is merged, so
            // overwrite has no effect here.
            SlardarManager.extraParams = envArguments
            return
        }
        val originalParams = c_2.o()

        for ((key, value) in envArguments) {
            // opt returns null for an absent key, so this tests whether the key is present, not
            // what its value is.
            if (originalParams.opt(key) != null) {
                if (overwrite) {
                    c_2.a(key, value)
                }
            } else {
                c_2.a(key, value)
            }
        }
    }

    fun startTrace(scene: String): ApmTrace {
        // A failure in start is only printed, and the trace is returned anyway.
        val trace = ApmTrace(com.bytedance.apm.trace.b.b_2(scene))
        try {
            trace.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return trace
    }

    fun isTypeEnabled(type: String): Boolean {
        return ApmDelegate.a().a(type)
    }


    fun setDeviceId(deviceId: String) {
        val commonParams = c_2.o()
        // The put goes into the object returned by c_2.o(), and only when the stored device_id
        // differs from deviceId.
        if (commonParams.optString("device_id") != deviceId) {

            commonParams.put("device_id", deviceId)
        }
    }

    override fun activeUploadAlog(
        alogPath: String?,
        startTime: Long,
        endTime: Long,
        sessionId: String?,
        onFlush: (() -> Unit)?,
        onResult: ((Boolean, JSONObject?) -> Unit)?
    ) {
        // Both wrappers are passed even when a callback is null, and in that case they do nothing
        // when invoked.
        b_2.a(
            alogPath,
            startTime,
            endTime,
            sessionId,
            e {
                onFlush?.invoke()
            },
            d_2 { success, result ->
                onResult?.invoke(success, result)
            }
        )
    }
}
