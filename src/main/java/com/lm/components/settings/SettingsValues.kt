/*
 * Carries one settings update to listeners, with getters that replace null raw values. A null JSON
 * value yields a new empty JSONObject on every call, so edits to it are lost; toString prints the
 * raw values, nulls included.
 */
package com.lm.components.settings

import org.json.JSONObject

data class SettingsValues(
    private var appSettingsValue: JSONObject?,
    private var userSettingsValue: JSONObject?,
    private var tokenValue: String?,
    var fromServer: Boolean
) {
    val appSettings: JSONObject
        get() = appSettingsValue ?: JSONObject()

    val userSettings: JSONObject
        get() = userSettingsValue ?: JSONObject()

    val token: String
        get() = tokenValue ?: ""

    override fun toString(): String {
        return "SettingsValues(appSettings=$appSettingsValue, userSettings=$userSettingsValue, token=$tokenValue, fromServer=$fromServer)"
    }
}
