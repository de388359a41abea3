package com.bytedance.heycan.publish.network

import org.json.JSONObject

object ResponseParser {

    /**
     * Reads the common response fields (ret, errmsg, logid, systime) from [json].
     */
    fun <T> parse(json: JSONObject): Response<T> {
        // Missing fields read as 0 or "", indistinguishable from sent zeros or empty strings; data
        // is left null.
        val ret = json.optInt("ret")
        val errMsg = json.optString("errmsg")
        val logId = json.optString("logid")
        val sysTime = json.optLong("systime")
        return Response<T>(ret, errMsg, logId, sysTime)
    }
}
