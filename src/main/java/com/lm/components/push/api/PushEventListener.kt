/*
 * Listener for open, close, named events with JSON data, and coded results.
 */
package com.lm.components.push.api

import org.json.JSONObject

interface PushEventListener {
    fun onOpen()
    fun onEvent(event: String?, data: JSONObject?)
    fun onResult(success: Boolean, code: Int)
    fun onClose()
}
