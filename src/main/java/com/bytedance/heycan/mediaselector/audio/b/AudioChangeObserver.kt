/*
 * Watches content changes on a handler bound to the main looper and relays each change to an
 * optional listener.
 */
package com.bytedance.heycan.mediaselector.audio.b

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * 音频文件改变监听器。
 */
class AudioChangeObserver : ContentObserver(Handler(Looper.getMainLooper())) {

    var listener: Listener? = null

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        Log.d("AudioObserver", "detect file change: $selfChange, uri: $uri")
        // The listener receives neither the uri nor selfChange, and with no listener set the
        // change is only logged.
        listener?.onFileChanged()
    }

    interface Listener {

        fun onFileChanged()

    }
}
