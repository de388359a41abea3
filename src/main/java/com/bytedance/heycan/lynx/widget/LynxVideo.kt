/*
 * Adapts a Lynx video box view to a HeycanVideoPlayer. onShow creates the player from the view's
 * lifecycle owner and wires engine events to the reporter, and onHide attaches that player to this
 * view to get a controller. Most Lynx property setters are only logged; the URL, poster, autoplay
 * and control style are passed on to the player. Lifecycle callbacks drive the controller (play,
 * pause, seek, reset) and do nothing until a controller exists. Setters that read videoPlayer need
 * onShow to have run with a non-null lifecycle owner, because the property is lateinit.
 */
package com.bytedance.heycan.lynx.widget

import android.content.Context
import android.util.AttributeSet
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.lm.components.lynx.view.videodocker.CommonVideoPlayBoxView

class LynxVideo(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CommonVideoPlayBoxView(context, attrs, defStyleAttr) {
    companion object

    private val logger = LynxConfig.logger

    /**
     * Null until onHide first attaches the player. Each lifecycle call goes through it with a safe
     * call, so events that arrive before attachment are dropped.
     */
    private var playerController: HeycanVideoPlayer.PlayerController? = null

    /**
     * Assigned only in onShow, and only when lifecycleOwner is non-null. Reading it before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var videoPlayer: HeycanVideoPlayer
    override fun onShow() {
        super.onShow()
        // Each onShow that has a lifecycle owner builds a new player and replaces the previous
        // reference.
        lifecycleOwner?.let { videoPlayer = HeycanVideoPlayer.create(it).setListener(reporterListener) }
    }

    override fun onHide() {
        super.onHide()

        // Attachment happens at most once per view; later calls keep the first controller.
        if (playerController == null) {
            playerController = videoPlayer.attach(this)
        }
    }

    override fun setAccentColor(color: String?) {
    }

    override fun disableLoading(disable: Boolean) {
        logger.warn("HeycanLynxVideo", "disableLoading: $disable")
    }

    override fun setAutoLifecycle(autolifecycle: Boolean) {
    }

    override fun setAutoPlay(autoplay: Boolean) {
        logger.warn("HeycanLynxVideo", "setAutoPlay: $autoplay")
        // Needs videoPlayer to have been set by onShow already.
        videoPlayer.setAutoPlay(autoplay)
    }

    override fun setBorderRadius(radius: Float) {
    }

    override fun setBottomPlayIconVisibility(visible: Boolean) {
        logger.warn("HeycanLynxVideo", "setBottomPlayIconVisibility: $visible")
    }

    override fun setControlBarMode(p0: String?) {
        logger.warn("HeycanLynxVideo", "setControlBarMode: $p0")

        // A null mode is ignored.
        p0 ?: return

        // Only "normal" and "hidden" are recognised. Any other string, for example "auto", returns
        // without changing the style.
        val mode = when (p0) {
            "normal" -> HeycanVideoPlayer.ControlStyle.NORMAL
            "hidden" -> HeycanVideoPlayer.ControlStyle.NONE
            else -> return
        }
        val controller = playerController
        // Once a controller is attached, the style goes to it; before that, the style is set on
        // the player itself.
        if (controller != null) controller.setStyle(mode) else videoPlayer.setStyle(mode)
    }

    override fun setFullScreen(fullScreen: Boolean) {
        logger.warn("HeycanLynxVideo", "setFullScreen: $fullScreen")
    }

    override fun setFullScreenVisibility(visible: Boolean) {
        logger.warn("HeycanLynxVideo", "setFullScreenVisibility: $visible")
    }

    override fun setInitTime(inittime: Int) {
        logger.warn("HeycanLynxVideo", "setInitTime: $inittime")
    }

    override fun setMainPlayIconVisibility(visible: Boolean) {
        logger.warn("HeycanLynxVideo", "setMainPlayIconVisibility: $visible")
    }

    override fun setMuted(muted: Boolean) {
        logger.warn("HeycanLynxVideo", "setMuted: $muted")
    }

    override fun setPosterUrl(url: String?) {
        logger.warn("HeycanLynxVideo", "setPosterUrl: $url")

        // videoPlayer is read before the null check, so even a null URL needs onShow to have run.
        val player = videoPlayer
        url ?: return

        player.setCoverUrl(url)
    }

    override fun setRepeat(repeat: Boolean) {
        logger.warn("HeycanLynxVideo", "setRepeat: $repeat")
    }

    override fun setSeekBarVisibility(visible: Boolean) {
        logger.warn("HeycanLynxVideo", "setSeekBarVisibility: $visible")
    }

    override fun setSpeed(speed: Float) {
        logger.warn("HeycanLynxVideo", "setSpeed: $speed")
    }

    override fun setSpeedVisibility(visible: Boolean) {
        logger.warn("HeycanLynxVideo", "setSpeedVisibility: $visible")
    }

    override fun setUrl(url: String?) {
        logger.warn("HeycanLynxVideo", "setUrl: $url")

        // As with the poster, the player is read first, so this needs onShow even when url is
        // null.
        val player = videoPlayer
        url ?: return
        player.setVideoPath(url)
    }

    override fun setVideoModel(model: String?) {
        logger.warn("HeycanLynxVideo", "setVideoModel: $model")
    }

    override fun onPause() {
        super.onPause()
        playerController?.pause()
    }

    override fun onCreate() {
        super.onCreate()
        playerController?.play()
    }

    override fun onStart() {
        super.onStart()
        // Each start rewinds to the beginning before playing.
        playerController?.seek(0)
        playerController?.play()
    }

    override fun setInitTime3(inittime: Int) {
        super.setInitTime3(inittime)
        // Seeks the attached controller to the requested start time after the base class has
        // handled the value.
        playerController?.seek(inittime)
    }

    override fun onStop() {
        super.onStop()
        // Stopping resets the controller rather than only pausing it.
        playerController?.reset()
    }

    /**
     * Forwards engine events to the base view's nullable reporter. Seek progress is reported only
     * when the seek stops, and errors carry the fixed code -1 with the engine's message. Controls
     * visibility is reported with the same "normal" and "hidden" strings that setControlBarMode
     * accepts. Unit.also keeps each expression-bodied override returning Unit.
     */
    private val reporterListener = object : HeycanVideoPlayer.VideoEngineListener {
        override fun onPlay(byUser: Boolean) =
            Unit.also { reporter?.reportPlay() }

        override fun onError(msg: String?) =
            Unit.also { reporter?.reportError(-1, msg) }

        override fun onProgress(progress: Int) =
            Unit.also { reporter?.reportProgress(progress) }

        override fun onComplete() {
        }

        override fun onSeeking(progress: Int) {
        }

        override fun onSeekStart(progress: Int) {
        }

        override fun onSeekStop(progress: Int) =
            Unit.also { reporter?.reportSeek(progress) }

        override fun onPause(byUser: Boolean) =
            Unit.also { reporter?.reportPause() }

        override fun onStop(byUser: Boolean) =
            Unit.also { reporter?.reportStop() }

        override fun onControlsShow() =
            Unit.also { reporter?.reportEvent("normal") }

        override fun onControlsHide() =
            Unit.also { reporter?.reportEvent("hidden") }

        override fun onSingleTap() {
        }

        override fun onDoubleTap() {
        }
    }
}
