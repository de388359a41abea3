package com.bytedance.sdk.bytebridge.base.model

import org.json.JSONObject

/**
 * The result a synchronous bridge call returns: its code, data and message.
 */
class ParamInfo {
    var code: Int = 0
    var data: JSONObject? = null
    var message: String? = null
}
