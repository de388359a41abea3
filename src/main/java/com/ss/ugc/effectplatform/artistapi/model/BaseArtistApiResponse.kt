/*
 * Base for artist API responses, which report their status as the text field ret; getStatusCode
 * turns it into an Int.
 */
package com.ss.ugc.effectplatform.artistapi.model

import com.ss.ugc.effectplatform.model.BaseNetResponse

abstract class BaseArtistApiResponse<T> : BaseNetResponse<T>() {
    var ret: String? = null
    var errmsg: String? = null

    var systime: String? = null
    var logid: String? = null

    override fun getResponseMessage(): String {
        return "ret:$ret, errmsg:$errmsg, logid:$logid"
    }

    /**
     * Null, blank or non-numeric ret yields 0: "1001" gives 1001, "abc" gives 0.
     */
    override fun getStatusCode(): Int {
        return if (ret.isNullOrBlank()) {
            0
        } else {
            return try {
                ret?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
        }
    }
}
