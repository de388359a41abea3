/*
 * Subclasses VideoDockerView so that every overridden playback, fullscreen and property method has
 * an empty body, and calls from the superclass or from props are accepted and ignored on Android.
 * The constructor defaults let it be created from code with only a Context, or inflated with attrs
 * and a style. It keeps no state, so call order does not matter.
 */
package com.lm.components.lynx.video

import android.content.Context
import android.util.AttributeSet
import com.lm.components.lynx.view.videodocker.VideoDockerView

/**
 * VideoDockerView 的 Android 空实现
 */
class LynxVideoDockerPlayer constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoDockerView(context, attrs, defStyleAttr) {

    override fun seek(position: Int, accurate: Boolean) {
        // 空实现
    }

    /**
     * The callback is dropped without being invoked.
     */
    override fun playReal(callback: (() -> Unit)?) {
        // 空实现
    }

    override fun pause() {
        // 空实现
    }

    override fun requestFullscreen() {
        // 空实现
    }

    override fun exitFullscreen() {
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

    override fun setExtra(extra: String) {
        // 空实现
    }

    override fun setShowCutEntrance(showCutEntrance: Boolean) {
        // 空实现
    }

    override fun setFocus(focus: Boolean) {
        // 空实现
    }

    override fun setTemplateItem(templateItem: String) {
        // 空实现
    }

    /**
     * applyProps does nothing as well, so no setter value takes effect even after a batch of props
     * is applied.
     */
    override fun applyProps() {
        // 空实现
    }
}
