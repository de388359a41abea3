/*
 * Subclasses CommonOpenLivePreviewView with empty setRoom, play and stop bodies, so the room
 * string is discarded and no playback or stop action runs on Android.
 */
package com.lm.components.lynx.video

import android.content.Context
import android.util.AttributeSet
import com.lm.components.lynx.view.videodocker.CommonOpenLivePreviewView

/**
 * CommonOpenLivePreviewView 的 Android 空实现
 */
class LynxVideoDockerRoomPlayer constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CommonOpenLivePreviewView(context, attrs, defStyleAttr) {

    override fun setRoom(roomStr: String) {
        // 空实现
    }

    override fun play() {
        // 空实现
    }

    override fun stop() {
        // 空实现
    }
}
