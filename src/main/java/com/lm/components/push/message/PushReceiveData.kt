/*
 * Holds one received push message and fills itself from its JSON payload, recording its origin and
 * keeping the raw text.
 */
package com.lm.components.push.message

import com.lm.components.push.PushSdk

import org.json.JSONObject

data class PushReceiveData(
    @JvmField var badge: Int = 0,
    @JvmField var sound: String = "default",
    @JvmField var text: String = "",
    @JvmField var title: String = "",
    @JvmField var useLed: Int = 1,
    @JvmField var passThrough: Int = 1,
    @JvmField var msgId: Long = 0,
    @JvmField var groupId: String = "0",
    @JvmField var deepLink: String = "",
    @JvmField var type: String = "",
    @JvmField var from: Int = 0,
    @JvmField var imageType: Int = 0,
    @JvmField var imageUrl: String = "",
    @JvmField var notifyChannel: String = "",
    @JvmField var useVibrator: Int = 1,
    @JvmField var sourceObject: String = "",
    @JvmField var isComeFromNotify: Boolean = false,
    @JvmField var isLocalPush: Int = 0
) {
    /**
     * Origin fields are set before parsing, so they survive even when msg is not valid JSON; any
     * failure is swallowed, leaving later fields at their previous values.
     */
    fun parseMessage(msg: String, type: Int, from: Int) {
        try {
            this.from = from
            PushSdk.logger?.verbose("PushReceiveData","from = $from")
            this.type = type.toString()
            this.isComeFromNotify = true
            this.sourceObject = msg
            val msgJsonObject = JSONObject(msg)
            this.badge = msgJsonObject.optInt("badge")
            this.groupId = msgJsonObject.optString("group_id_str", "0")
            this.msgId = msgJsonObject.optLong("id", 0)
            this.imageType = msgJsonObject.optInt("image_type")
            this.imageUrl = msgJsonObject.optString("image_url")
            this.notifyChannel = msgJsonObject.optString("notify_channel")
            // Missing keys here yield empty strings, replacing the constructor's "default" sound.
            this.sound = msgJsonObject.optString("sound", "")
            this.text = msgJsonObject.optString("text", "")
            this.title = msgJsonObject.optString("title", "")
            // -1 marks a missing useLed key so the snake_case use_led is tried next; e.g.
            // {"use_led":1} gives 1, and neither key gives 0.
            this.useLed = msgJsonObject.optInt("useLed", -1)
            this.isLocalPush = msgJsonObject.optInt("is_local_push", 0)
            if (this.useLed == -1) {
                this.useLed = msgJsonObject.optInt("use_led", 0)
            }
            this.useVibrator = msgJsonObject.optInt("use_vibrator", 0)
            this.passThrough = msgJsonObject.optInt("pass_through", 1)
            val openUrl = msgJsonObject.optString("open_url")
            this.deepLink = if (openUrl.contains("&extra_str=")) {
                openUrl.substring(0, openUrl.indexOf("&extra_str="))
            } else {
                openUrl
            }
        } catch (e: Throwable) {
        }
    }
}
