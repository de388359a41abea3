/*
 * Subclasses LynxVideoView with empty bodies for every override, including the short-named a, b, c
 * and d methods and all property setters, so the view accepts calls and props but keeps no state
 * and acts on none of them. The constructor defaults allow creation from code or from XML with
 * attrs and a style.
 */
package com.lm.components.lynx.video

import android.content.Context
import android.util.AttributeSet
import com.bytedance.ies.xelement.LynxVideoView

/**
 * LynxVideoView 的 Android 空实现
 */
class LynxXelementVideoPlayer constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LynxVideoView(context, attrs, defStyleAttr) {

    override fun a() {
        // 空实现
    }

    override fun b() {
        // 空实现
    }

    override fun c() {
        // 空实现
    }

    override fun d() {
        // 空实现
    }

    override fun a(position: Int, accurate: Boolean) {
        // 空实现
    }

    /**
     * The callback is dropped without being invoked.
     */
    override fun a(callback: (() -> Unit)?) {
        // 空实现
    }

    override fun setSrc(src: String) {
        // 空实现
    }

    override fun setPoster(poster: String) {
        // 空实现
    }

    override fun setLoop(loop: Boolean) {
        // 空实现
    }

    override fun setMuted(muted: Boolean) {
        // 空实现
    }

    override fun setAutoPlay(autoPlay: Boolean) {
        // 空实现
    }

    override fun setAutoLifecycle(autoLifecycle: Boolean) {
        // 空实现
    }

    override fun setPreload(preload: Boolean) {
        // 空实现
    }

    override fun setObjectFit(objectFit: String) {
        // 空实现
    }

    override fun setRate(rate: Int) {
        // 空实现
    }

    override fun setVolume(volume: Float) {
        // 空实现
    }

    override fun setInitTime(initTime: Int) {
        // 空实现
    }

    override fun setSinglePlayer(singlePlayer: Boolean) {
        // 空实现
    }

    override fun setDeviceChangeAware(deviceChangeAware: Boolean) {
        // 空实现
    }

    /**
     * The reporter is not stored, so no state change is ever reported through it.
     */
    override fun setStateChangeReporter(stateChangeReporter: ((String, Map<String, Any>, LynxVideoView) -> Unit)?) {
        // 空实现
    }
}
