/*
 * Wraps a CommonVideoPlayBoxView from the config holder's provider as a Lynx video element. Page
 * props arrive through the props setter at the setX methods, each of which logs the value and
 * forwards it to the view. The element's lifecycle maps onto the view: initialize calls onShow,
 * props updated calls onHide, and destroy calls onDetach. Playback commands arrive either as UI
 * methods or as a "__control" prop string. Both paths reach play, pause, stop, replay and seekTo,
 * which call the view's onCreate, onPause, onStop, onStart and seekTo. Player callbacks return
 * through EventReporter and are emitted to the page as named events.
 */
package com.lm.components.lynx.view.videodocker

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.lm.components.lynx.behavior.LynxLog
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.b.c_2
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.LynxProp
import com.zenlafen.tasm.behavior.LynxUIMethod
import com.zenlafen.tasm.behavior.ui.view.UISimpleView
import org.json.JSONObject

class LynxCommonVideo(context: LynxContext) : UISimpleView<CommonVideoPlayBoxView>(context), VideoPlayBoxControls {
    companion object {
        private const val TAG = "LynxCommonVideo"
    }

    override fun createView(context: Context): CommonVideoPlayBoxView {
        return createPlayer(context)
    }

    override fun onLayoutUpdated() {
        super.onLayoutUpdated()
    }

    override fun initialize() {
        super.initialize()
        LynxLog.instance.info(TAG, "initialize")
        mView.onShow()
    }

    override fun onPropsUpdated() {
        super.onPropsUpdated()
        LynxLog.instance.info(TAG, "onPropsUpdated")
        mView.onHide()
    }

    override fun destroy() {
        super.destroy()

        LynxLog.instance.info(TAG, "destroy")
        mView.onDetach()
    }

    protected fun createPlayer(context: Context): CommonVideoPlayBoxView {
        LynxLog.instance.info(TAG, "createView")
        return VideoDockerConfigHolder.getInstance().localGUIConfig.commonVideoPlayBoxViewProvider(context).apply {
            // The safe cast leaves lifecycleOwner null when the host context is not a
            // LifecycleOwner.
            lifecycleOwner = mContext.context as? LifecycleOwner
            reporter = EventReporter()
        }
    }

    override fun onBorderRadiusUpdated(borderRadius: Int) {
        super.onBorderRadiusUpdated(borderRadius)
        LynxLog.instance.info(TAG, "onBorderRadiusUpdated: $borderRadius")
        // use the first corner radius of the background for the player
        mLynxBackground?.b()?.c()?.getOrNull(0)?.also {
            setBorderRadius(it)
        }
    }

    /**
     * Remembers the last radius sent to the view so setBorderRadius only calls the view when the
     * value changes. Because it starts at 0f, a first call with 0f never reaches the view.
     */
    private var borderRadius = 0f
    override fun setBorderRadius(radius: Float) {
        LynxLog.instance.info(TAG, "setBorderRadius: $radius")
        if (borderRadius != radius) {
            borderRadius = radius
            mView.setBorderRadius(radius)
        }
    }

    @LynxProp(name = "poster")
    override fun setPosterUrl(posterUrl: String?) {
        LynxLog.instance.info(TAG, "setPosterUrl: $posterUrl")
        mView.setPosterUrl(posterUrl)
    }

    @LynxProp(name = "url")
    override fun setUrl(url: String?) {
        LynxLog.instance.info(TAG, "setUrl: $url")
        mView.setUrl(url)
    }

    @LynxProp(name = "video-model")
    override fun setVideoModel(type: String?) {
        LynxLog.instance.info(TAG, "setVideoModel: $type")
        mView.setVideoModel(type)
    }

    @LynxProp(name = "autoplay")
    override fun setAutoPlay(autoplay: Boolean) {
        LynxLog.instance.info(TAG, "setAutoPlay: $autoplay")
        mView.setAutoPlay(autoplay)
    }

    @LynxProp(name = "repeat")
    override fun setRepeat(repeat: Boolean) {
        LynxLog.instance.info(TAG, "setRepeat: $repeat")
        mView.setRepeat(repeat)
    }

    @LynxProp(name = "muted")
    override fun setMuted(muted: Boolean) {
        LynxLog.instance.info(TAG, "setMuted: $muted")
        mView.setMuted(muted)
    }

    @LynxProp(name = "speed")
    override fun setSpeed(speed: Float) {
        LynxLog.instance.info(TAG, "setSpeed: $speed")
        mView.setSpeed(speed)
    }

    @LynxProp(name = "inittime")
    override fun setInitTime(time: Int) {
        LynxLog.instance.info(TAG, "setInitTime: $time")
        mView.setInitTime(time)
    }

    @LynxProp(name = "ctrlbar-mode")
    override fun setControlBarMode(type: String?) {
        LynxLog.instance.info(TAG, "setControlBarMode: $type")
        mView.setControlBarMode(type)
    }

    @LynxProp(name = "fullscreen")
    override fun setFullScreen(full: Boolean) {
        LynxLog.instance.info(TAG, "setFullScreen: $full")
        mView.setFullScreen(full)
    }

    @LynxProp(name = "show-seekbar")
    override fun setSeekBarVisibility(show: Boolean) {
        LynxLog.instance.info(TAG, "setSeekBarVisibility: $show")
        mView.setSeekBarVisibility(show)
    }

    @LynxProp(name = "show-full-screen-icon")
    override fun setFullScreenVisibility(show: Boolean) {
        LynxLog.instance.info(TAG, "setFullScreenVisibility: $show")
        mView.setFullScreenVisibility(show)
    }

    @LynxProp(name = "show-speed-icon")
    override fun setSpeedVisibility(show: Boolean) {
        LynxLog.instance.info(TAG, "setSpeedVisibility: $show")
        mView.setSpeedVisibility(show)
    }

    @LynxProp(name = "show-bottom-play-icon")
    override fun setBottomPlayIconVisibility(show: Boolean) {
        LynxLog.instance.info(TAG, "setBottomPlayIconVisibility: $show")
        mView.setBottomPlayIconVisibility(show)
    }

    @LynxProp(name = "show-main-play-icon")
    override fun setMainPlayIconVisibility(show: Boolean) {
        LynxLog.instance.info(TAG, "setMainPlayIconVisibility: $show")
        mView.setMainPlayIconVisibility(show)
    }

    @LynxProp(name = "disable-loading")
    override fun disableLoading(disabled: Boolean) {
        LynxLog.instance.info(TAG, "disableLoading: $disabled")
        mView.disableLoading(disabled)
    }

    @LynxProp(name = "autolifecycle")
    override fun setAutoLifecycle(autolifecycle: Boolean) {
        LynxLog.instance.info(TAG, "setAutoLifecycle: $autolifecycle")
        mView.setAutoLifecycle(autolifecycle)
    }

    @LynxProp(name = "accent-color")
    override fun setAccentColor(color: String?) {
        LynxLog.instance.info(TAG, "setAccentColor: $color")
        mView.setAccentColor(color)
    }

    // command format: "<action>_*_<json params>_*_<extra>"
    @LynxProp(name = "__control")
    fun setControl(command: String) {
        LynxLog.instance.info(TAG, "setControl: $command")
        // runCatching swallows any exception, such as malformed JSON in a seek command, so a bad
        // command is dropped silently.
        runCatching {
            // Only commands that split into exactly three parts run. For example,
            // "seek_*_{\"time\":1500}_*_x" gives three parts and calls seekTo(1500), while a bare
            // "play" gives one part and is ignored. An unknown action with three parts does
            // nothing, and optInt yields 0 when "time" is absent.
            command.split("_*_").takeIf { it.size == 3 }?.apply {
                when(get(0)) {
                    "pause" -> pause()
                    "stop" -> stop()
                    "replay" -> replay()
                    "play" -> play()
                    "seek" -> seekTo(JSONObject(get(1)).optInt("time"))
                }
            }
        }
    }

    @LynxUIMethod
    override fun play() {
        LynxLog.instance.info(TAG,"LynxUIMethod: play")
        mView.onCreate()
    }

    @LynxUIMethod
    override fun pause() {
        LynxLog.instance.info(TAG, "LynxUIMethod: pause")
        mView.onPause()
    }

    @LynxUIMethod
    override fun stop() {
        LynxLog.instance.info(TAG, "LynxUIMethod: stop")
        mView.onStop()
    }

    @LynxUIMethod
    override fun replay() {
        LynxLog.instance.info(TAG,"LynxUIMethod: replay")
        mView.onStart()
    }

    override fun seekTo(time: Int) {
        // Runs the VideoPlayBoxControls implementation of seekTo first, then forwards the time to
        // the view.
        super<VideoPlayBoxControls>.seekTo(time)
        mView.seekTo(time)
    }

    @LynxUIMethod
    fun seek(params: ReadableMap) {
        LynxLog.instance.info(TAG, "LynxUIMethod: seek")
        // If params has no "time" key, no seek happens. This differs from the "__control" seek
        // path, which seeks to 0 in that case.
        params.takeIf { it.hasKey("time") }?.apply {
            seekTo(getInt("time"))
        }
    }

    /**
     * Translates PlayerEventReporter callbacks into page events with fixed names: reportVisibility
     * emits "play", reportMuted emits "pause", reportPlay emits "ended", reportDuration,
     * reportSeek and reportRate emit "barseekstart", "barseek" and "barseekend", reportEvent emits
     * "ctrlbarmode", reportPause emits "videotap", and reportStop emits "doubletap".
     */
    private inner class EventReporter : PlayerEventReporter {
        override fun reportVisibility(e: Boolean) {
            emitEvent("play", mapOf(
                "manual" to e
            ))
        }

        override fun reportMuted(e: Boolean) {
            emitEvent("pause", mapOf(
                "manual" to e
            ))
        }

        override fun reportPlay() {
            emitEvent("ended", null)
        }

        override fun reportError(errorCode: Int?, errorMsg: String?) {
            // Both entries are nullable and are added to the event even when null.
            emitEvent("error",  mapOf(
                "error_code" to errorCode,
                "error_msg" to errorMsg
            ))
        }

        override fun reportProgress(currenttime: Int) {
            emitEvent("progress",  mapOf(
                "play_time" to currenttime
            ))
        }

        override fun reportDuration(currenttime: Int) {
            emitEvent("barseekstart",  mapOf(
                "seek_time" to currenttime
            ))
        }

        override fun reportSeek(currenttime: Int) {
            emitEvent("barseek",  mapOf(
                "seek_time" to currenttime
            ))
        }

        override fun reportRate(currenttime: Int) {
            emitEvent("barseekend",  mapOf(
                "seek_time" to currenttime
            ))
        }

        override fun reportEvent(eventName: String) {
            emitEvent("ctrlbarmode",  mapOf(
                "mode" to eventName
            ))
        }

        override fun reportPause() {
            emitEvent("videotap",  null)
        }

        override fun reportStop() {
            emitEvent("doubletap",  null)
        }

        /**
         * A null data map still emits the event, just with no entries. When mContext or its
         * eventEmitter is null, nothing is sent and no error is raised.
         */
        private fun emitEvent(event: String, data: Map<String, Any?>?) {
            LynxLog.instance.info(TAG, "eventEmitter: $event  $data")
            mContext?.eventEmitter?.apply {
                val be = c_2(sign, event)
                data?.forEach { (t, u) ->
                    be.a(t, u)
                }
                a(be)
            }
        }
    }
}
