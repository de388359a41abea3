/*
 * Wraps a TextureVideoView with a control bar, seek bar, loading indicator and tap gestures, and
 * forwards playback events to a VideoEngineListener. Callers create it, configure path, cover,
 * autoplay, style and listener through the chained setters, then call attach. attach inflates the
 * layout, wires every listener and returns a PlayerController for play, pause, seek, reset and
 * style changes from code. Each action sets the shared byUser flag first, so the video view's
 * state callbacks can report whether the user or code caused the change. Host lifecycle events
 * pause playback on ON_PAUSE and release the engine on ON_DESTROY.
 */
package com.bytedance.heycan.lynx.widget

import android.content.Context
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bytedance.heycan.R
import com.bytedance.heycan.diff.hide
import com.bytedance.heycan.diff.hideGone
import com.bytedance.heycan.diff.show
import com.bytedance.heycan.ui.view.MaterialIconButton
import com.bytedance.heycan.ui.view.TextureVideoView
import com.bytedance.heycan.util.thread.MainThreadUtils

/**
 * Heycan 视频播放器，
 * 支持单击 / 双击 / 播放等互动能力
 */
class HeycanVideoPlayer private constructor(
  private val lifecycleOwner: LifecycleOwner
) : GestureDetector.SimpleOnGestureListener(), SeekBar.OnSeekBarChangeListener,
  LifecycleObserver, TextureVideoView.VideoStateListener {

  private var videoPath: String? = null

  private var coverUrl: String? = null

  private var autoPlay = false

  private var listener: VideoEngineListener? = null

  private var controlStyle: ControlStyle? = null

  /**
   * Set true between onStartTrackingTouch and onStopTrackingTouch; while it is true, progress
   * changes are also reported as onSeeking.
   */
  private var isSeeking = false

  /**
   * Records whether playback was running when a drag began, so that finishing the drag resumes
   * only in that case.
   */
  private var resumeAfterSeek = true

  private lateinit var context: Context

  /**
   * UI handlers set this to true, while PlayerController and lifecycle handlers set it to false.
   * The state callbacks read whatever value the latest action left.
   */
  var byUser = true

  interface VideoEngineListener {
    fun onPlay(byUser: Boolean)
    fun onProgress(progress: Int)
    fun onComplete()
    fun onSeeking(progress: Int)
    fun onSeekStart(progress: Int)
    fun onSeekStop(progress: Int)
    fun onPause(byUser: Boolean)
    fun onStop(byUser: Boolean)
    fun onError(msg: String?)
    fun onControlsShow()
    fun onControlsHide()
    fun onSingleTap()
    fun onDoubleTap()
  }

  enum class ControlStyle(label: String) {
    NORMAL("normal"), // 正常展示（显示控制栏）
    NONE("hidden") // 隐藏控制栏
  }

  // 根布局 Video Player Controller
  private lateinit var rootView: View

  // 可视区域控制布局
  private lateinit var videoControlView: View

  // 播放/暂停 按钮
  private lateinit var playBtn: MaterialIconButton

  // 当前进度
  private lateinit var textCurrent: TextView

  // 末尾进度
  private lateinit var textEnd: TextView

  // 播放进度条
  lateinit var seekBar: AppCompatSeekBar

  // 视频引擎
  lateinit var videoView: TextureVideoView

  // 加载动画
  lateinit var loadingView: View

  companion object {
    /**
     * The constructor is private, so this factory is the only way to obtain an instance.
     */
    fun create(owner: LifecycleOwner): HeycanVideoPlayer {
      return HeycanVideoPlayer(owner)
    }
  }

  /**
   * 设置播放地址
   */
  fun setVideoPath(videoPath: String): HeycanVideoPlayer {
    this.videoPath = videoPath
    return this
  }

  /**
   * 是否自动播放
   */
  fun setAutoPlay(play: Boolean): HeycanVideoPlayer {
    this.autoPlay = play
    return this
  }

  /**
   * 设置封面图
   */
  fun setCoverUrl(coverUrl: String): HeycanVideoPlayer {
    this.coverUrl = coverUrl
    return this
  }

  /**
   * 播放器事件监听
   */
  fun setListener(onVideoEngineListener: VideoEngineListener): HeycanVideoPlayer {
    this.listener = onVideoEngineListener
    return this
  }

  /**
   * 控制器样式
   */
  fun setStyle(style: ControlStyle): HeycanVideoPlayer {
    this.controlStyle = style
    return this
  }

  /**
   * 播放器载入到View
   */
  fun attach(container: ViewGroup): PlayerController? {
    // Without a path, attach returns null before inflating anything, so no view or listener is set
    // up.
    val aPath = this.videoPath ?: return null
    context = container.context
    // With attachToRoot set to true, inflate returns the container itself, so the lookups below
    // search the whole container.
    rootView = LayoutInflater.from(container.context)
      .inflate(R.layout.layout_video_player, container, true)
    videoControlView = rootView.findViewById(R.id.video_control_view)!!
    videoView = rootView.findViewById(R.id.video_view)!!
    playBtn = rootView.findViewById(R.id.btn_play)!!
    textCurrent = rootView.findViewById(R.id.text_current)!!
    textEnd = rootView.findViewById(R.id.text_end)!!
    seekBar = rootView.findViewById(R.id.seekbar)!!
    loadingView = rootView.findViewById(R.id.loading_view)!!

    // 播放视频
    videoView.setVideoPathWithCover(aPath, coverUrl)
    videoView.scaleType = TextureVideoView.ScaleType.FIT_CENTER
    // The loading view is hidden whether or not preparation succeeds, but the controls, duration
    // and autoplay are applied only on success.
    videoView.prepare(object : TextureVideoView.PreparedListener {
      override fun onPrepared(success: Boolean) {
        if (success) {
          this@HeycanVideoPlayer.onPrepared()
        }
        loadingView.hideGone()
      }
    })
    videoView.setOnVideoStateChangedListener(this)
    val gd = GestureDetector(context, this)

    // 视频区域手势监听
    videoView.setOnTouchListener(object : View.OnTouchListener {
      override fun onTouch(v: View?, event: MotionEvent): Boolean {
        gd.onTouchEvent(event)
        // Consuming every touch lets the gesture detector see complete down/up sequences, which it
        // needs to tell single taps from double taps.
        return true
      }
    })

    // 加载监听
    videoView.setOnBufferingStateChangedListener(object : TextureVideoView.BufferingListener {
      override fun onBufferingStart() {
        // Posting through MainThreadUtils keeps the visibility change on the main thread, whatever
        // thread the buffering callback runs on.
        MainThreadUtils.postOnMainThread {
          loadingView.show()
        }
      }

      override fun onBufferingEnd() {
        MainThreadUtils.postOnMainThread {
          loadingView.hideGone()
        }
      }
    })

    // 进度监听
    videoView.setOnProgressChangedListener(object : TextureVideoView.ProgressListener {
      override fun onProgress(progress: Int) {
        // Setting the progress fires onProgressChanged, which updates the current-time text and
        // calls listener.onProgress, so playback progress reaches the listener through the seek
        // bar.
        seekBar.progress = progress
      }
    })

    // 进度条监听
    seekBar.setOnSeekBarChangeListener(this)

    // 播放控制
    playBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        byUser = true
        if (videoView.isPlaying) {
          videoView.pause()
          updatePlayIcon(false)
        } else {
          videoView.resume()
          updatePlayIcon(true)
        }
      }
    })

    // 监听器绑定
    lifecycleOwner.getLifecycle().addObserver(this)
    return PlayerController()
  }

  // ----- TextureVideoView.PreparedListener start -----
  private fun onPrepared() {
    updateControlVisibility()
    val duration = videoView.getDuration()
    textEnd.text = formatTime(duration.toLong())
    // The seek bar's maximum is the duration, so its progress values share the unit that
    // formatTime treats as milliseconds and that seekTo receives.
    seekBar.max = duration
    if (autoPlay) {
      videoView.start()
      updatePlayIcon(true)
    }
  }
  // ----- TextureVideoView.PreparedListener end -----

  private fun updatePlayIcon(isPlaying: Boolean) {
    playBtn.icon = ResourcesCompat.getDrawable(
      context.resources, if (isPlaying) R.drawable.ic_video_pause else R.drawable.ic_video_play, null
    )
  }

  private fun updateControlVisibility() {
    when (controlStyle) {
      ControlStyle.NORMAL -> {
        videoControlView.show()
        listener?.onControlsShow()
      }
      ControlStyle.NONE -> {
        videoControlView.hide()
        listener?.onControlsHide()
      }
      else -> {
        videoControlView.show()
        listener?.onControlsShow()
      }
    }
  }

  private fun formatTime(ms: Long?): String {
    if (ms == null) {
      return "00:00"
    }
    // Partial seconds round up, so 61500 ms gives 62 s and the text "01:02". Minutes are not
    // capped, so 3600000 ms gives "60:00".
    val secodeds = Math.ceil(ms / 1000.0).toInt()
    val s = secodeds % 60
    val m = secodeds / 60
    return String.format("%02d:%02d", m, s)
  }

  // ----- TextureVideoView.VideoStateListener start -----
  override fun onStarted() {
    listener?.onPlay(byUser)
  }

  override fun onPaused() {
    listener?.onPause(byUser)
  }

  override fun onStopped() {
    listener?.onStop(byUser)
    // Removing the observer on stop keeps later pause and destroy events from touching the stopped
    // view.
    lifecycleOwner.getLifecycle().removeObserver(this)
  }

  override fun onCompleted() {
    // On completion the player rewinds to zero and shows the play icon, so the next play starts
    // from the beginning.
    seekBar.progress = 0
    videoView.seekTo(0)
    updatePlayIcon(false)
    listener?.onComplete()
  }

  override fun onError(errorMsg: String?) {
    listener?.onError(errorMsg)
  }
  // ----- TextureVideoView.VideoStateListener end -----

  // ----- SeekBar.OnSeekBarChangeListener start -----
  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    textCurrent.text = formatTime(progress.toLong())
    listener?.onProgress(progress)
    if (isSeeking) {
      listener?.onSeeking(progress)
    }
  }

  override fun onStartTrackingTouch(seekBar: SeekBar?) {
    byUser = true
    isSeeking = true
    resumeAfterSeek = videoView.isPlaying
    // Playback stays paused during the drag, and onStopTrackingTouch decides whether to resume.
    videoView.pause()
    listener?.onSeekStart(seekBar?.progress ?: 0)
  }

  override fun onStopTrackingTouch(seekBar: SeekBar?) {
    byUser = true
    isSeeking = false
    // The player seeks first and then resumes, and only if it was playing when the drag started.
    videoView.seekTo(seekBar?.progress ?: 0)
    if (resumeAfterSeek) {
      videoView.resume()
    }
    listener?.onSeekStop(seekBar?.progress ?: 0)
  }
  // ----- SeekBar.OnSeekBarChangeListener end -----

  // ----- GestureDetector.SimpleOnGestureListener start -----
  override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
    byUser = true
    listener?.onSingleTap()
    return false
  }

  override fun onDoubleTap(e: MotionEvent): Boolean {
    byUser = true
    listener?.onDoubleTap()
    return false
  }
  // ----- GestureDetector.SimpleOnGestureListener end -----

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  fun onLifecyclePause() {
    // Only running playback is paused, and byUser is false so listeners see a pause that was not
    // caused by the user.
    if (videoView.isPlaying) {
      byUser = false
      videoView.pause()
      updatePlayIcon(false)
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onLifecycleDestroy() {
    byUser = false
    videoView.release()
  }

  inner class PlayerController {

    /**
     * Set true when pause() actually stops running playback, so that play() resumes instead of
     * starting over; reset() clears it.
     */
    private var resumePending = false

    fun play() {
      byUser = false
      // When playback is already running, no call is made, but the icon is still set to the
      // playing state.
      if (!videoView.isPlaying) {
        if (resumePending) {
          videoView.resume()
        } else {
          videoView.start()
        }
      }
      updatePlayIcon(true)
    }

    fun pause() {
      byUser = false
      if (videoView.isPlaying) {
        resumePending = true
        videoView.pause()
      }
      updatePlayIcon(false)
    }

    fun seek(position: Int) {
      byUser = false
      // The seek bar is not updated here; it follows once the progress listener reports the new
      // position.
      videoView.seekTo(position)
    }

    fun reset() {
      byUser = false
      resumePending = false
      videoView.reset()
      updatePlayIcon(false)
    }

    fun setStyle(style: ControlStyle) {
      this@HeycanVideoPlayer.controlStyle = style
      // The new style takes effect at once and fires onControlsShow or onControlsHide straight
      // away.
      updateControlVisibility()
    }
  }
}
