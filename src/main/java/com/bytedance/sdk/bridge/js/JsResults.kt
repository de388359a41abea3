/*
 * Builds a new BridgeResult whose code, data and message are assigned field by field from a
 * ParamInfo.
 */
package com.bytedance.sdk.bridge.js

import com.bytedance.sdk.bridge.model.BridgeResult
import com.bytedance.sdk.bytebridge.base.model.ParamInfo

fun BridgeResult.Companion.convertSyncResult(syncResult: ParamInfo): BridgeResult {
    val result = BridgeResult()
    result.code = syncResult.code
    result.data = syncResult.data
    result.message = syncResult.message
    return result
}
