/*
 * Result of an upgrade-info fetch. success starts false and data starts null, and only the nested
 * Builder can change them, so a bare InfoResponse() stands for failure.
 */
package com.lemon.upgrade.download

import org.json.JSONObject

class InfoResponse {
    var success: Boolean = false
        private set
    var data: JSONObject? = null
        private set

    class Builder(internal val infoResponse: InfoResponse) {
            fun setSuccess(success: Boolean): Builder {
                infoResponse.success = success
                return this
            }
            fun setData(data: JSONObject): Builder {
                infoResponse.data = data
                return this
            }
        }

}
