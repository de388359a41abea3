/*
 * Reads ret, errmsg, systime and logid from a JSONObject into a Response of the caller's chosen
 * type; data stays null, and absent keys become empty strings or zero.
 */
package com.bytedance.heycan.homepage.response

import org.json.JSONObject

internal object ResponseParser {

    fun <T> parse(json: JSONObject): Response<T> {
        val ret = json.optString("ret")
        val errMsg = json.optString("errmsg")
        val sysTime = json.optLong("systime")
        val logId = json.optString("logid")
        return Response(
            ret,
            errMsg,
            sysTime,
            logId
        )
    }
}
