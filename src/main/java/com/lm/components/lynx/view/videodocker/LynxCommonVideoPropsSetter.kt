/*
 * Routes each page prop key to the matching setter on LynxCommonVideo. The keys mirror the
 * @LynxProp names on that class, so a key renamed in only one place falls through to the
 * UISimpleView setter instead of reaching the player. String props are read with value.c(key).
 * Boolean, integer and float props are read with value.a, whose second argument is false, 0 or 0f
 * to match the setter's parameter type. "__control" passes the raw command string to setControl.
 */
package com.lm.components.lynx.view.videodocker

import com.zenlafen.tasm.behavior.o
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import com.zenlafen.tasm.behavior.ui.view.`UISimpleView$$PropsSetter`

class `LynxCommonVideo$$PropsSetter` : `UISimpleView$$PropsSetter`() {
    override fun a(ui: LynxBaseUI, key: String, value: o) {
        // The unchecked cast throws ClassCastException if this setter is given any UI other than
        // LynxCommonVideo.
        val view = ui as LynxCommonVideo

        when(key) {
            "poster" -> view.setPosterUrl(value.c(key))
            "video-model" -> view.setVideoModel(value.c(key))
            "url" -> view.setUrl(value.c(key))
            "autoplay" -> view.setAutoPlay(value.a(key, false))
            "repeat" -> view.setRepeat(value.a(key, false))
            "autolifecycle" -> view.setAutoLifecycle(value.a(key, false))
            "accent-color" -> view.setAccentColor(value.c(key))
            "muted" -> view.setMuted(value.a(key, false))
            "inittime" -> view.setInitTime(value.a(key, 0))
            "speed" -> view.setSpeed(value.a(key, 0f))
            "fullscreen" -> view.setFullScreen(value.a(key, false))
            "ctrlbar-mode" -> view.setControlBarMode(value.c(key))
            "show-seekbar" -> view.setSeekBarVisibility(value.a(key, false))
            "show-full-screen-icon" -> view.setFullScreenVisibility(value.a(key, false))
            "show-speed-icon" -> view.setSpeedVisibility(value.a(key, false))
            "show-bottom-play-icon" -> view.setBottomPlayIconVisibility(value.a(key, false))
            "show-main-play-icon" -> view.setMainPlayIconVisibility(value.a(key, false))
            "disable-loading" -> view.disableLoading(value.a(key, false))
            "__control" -> view.setControl(value.c(key))
            else -> super.a(ui, key, value)
        }
    }
}
