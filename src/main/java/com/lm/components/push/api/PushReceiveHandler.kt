package com.lm.components.push.api

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import com.bytedance.push.PushBody

/**
 * The app's handler for pass-through messages: onPassThrough returns true when it takes the
 * message, and it then builds that message's notification.
 */
interface PushReceiveHandler {
    fun onPassThrough(context: Context?, from: Int, body: PushBody): Boolean

    fun buildNotification(context: Context?, from: Int, body: PushBody, smallIcon: Bitmap?): Notification?
}
