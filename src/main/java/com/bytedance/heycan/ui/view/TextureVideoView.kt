/*
 * A video view that draws a MediaPlayer onto a TextureView placed above a Glide-loaded thumbnail.
 * The public commands (prepare, start, reset, resume, pause, seekTo, release) each enqueue a
 * message code from 0 to 6 on a background HandlerThread, and handleMessage runs the matching do
 * method there, one at a time. Results go back to the main thread through mainHandler posts to the
 * listeners. While playing, progressHandler ticks every 16 ms to report the position. The texture
 * stays transparent until the first frame renders, and onLayout sizes it to the video by
 * scaleType. After release, the worker thread quits.
 */
package com.bytedance.heycan.ui.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide

import java.util.concurrent.atomic.AtomicBoolean

class TextureVideoView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs),
    Handler.Callback, TextureView.SurfaceTextureListener, Runnable {

    /**
     * This is the data source for doPrepare; doStart does nothing while it is null.
     */
    private var path: String? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the first texture the TextureView produced, so a later reattach can reuse it instead
     * of creating a new Surface.
     */
    private var surfaceTexture: SurfaceTexture? = null

    private val thumbnail = AppCompatImageView(context)
    private val textureView = TextureView(context)
    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * A MediaPlayer whose start, stop and pause post the matching stateListener callback to the
     * main thread after the call returns.
     */
    private val mediaPlayer: MediaPlayer = object : MediaPlayer() {
        override fun start() {
            try {
                super.start()
                mainHandler.post { stateListener?.onStarted() }
            } catch (e: Throwable) {
                // A failed start is turned into stop, so listeners see onStopped rather than
                // onStarted.
                stop()
            }
        }

        override fun stop() {
            super.stop()
            mainHandler.post { stateListener?.onStopped() }
        }

        override fun pause() {
            super.pause()
            mainHandler.post { stateListener?.onPaused() }
        }

    }
    /**
     * The thread starts at construction; every do method runs on it.
     */
    private val handlerThread = HandlerThread("TextureVideoView").apply { start() }
    private val workHandler = Handler(handlerThread.looper, this)
    /**
     * Atomic because the prepared callback writes it and the worker thread reads it.
     */
    private val preparedState = AtomicBoolean(false)
    /**
     * Setting this also loads the video path itself into the thumbnail with Glide.
     */
    var videoPath: String?
        get() = path
        set(value) {
            path = value
            value.let { Glide.with(thumbnail).load(it).into(thumbnail) }
        }
    /**
     * Filled in on prepare and zeroed by doReset; onLayout sizes the texture only while both are
     * non-zero.
     */
    var videoWidth = 0
    var videoHeight = 0
    val isPlaying get() = mediaPlayer.isPlaying
    val prepared: Boolean
        get() = preparedState.get()
    var preparedListener: PreparedListener? = null
    var stateListener: VideoStateListener? = null
    var progressListener: ProgressListener? = null
    var bufferingListener: BufferingListener? = null
    /**
     * Read only in onLayout, so a change takes effect on the next layout pass.
     */
    var scaleType = ScaleType.FIT_CENTER
    var completionListener: MediaPlayer.OnCompletionListener? = null

    /**
     * Blocks a second doStart; cleared on completion, pause, reset and prepare failure.
     */
    var started = false
    /**
     * The last seekTo target, stored before the seek runs; doStart seeks here after each start, so
     * seekTo(5000) before start begins playback at 5000 ms.
     */
    var seekPosition = 0
    var looping = false
    /**
     * Set by doRelease and cleared by doPrepare; while set, seeks are skipped and successful
     * prepares are not reported.
     */
    var released = false

    init {
        thumbnail.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(thumbnail, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply { addRule(CENTER_IN_PARENT) })
        addView(textureView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(CENTER_IN_PARENT) })
        // When looping, the player restarts directly without seeking to seekPosition. Otherwise
        // the completion listener runs and progress ticks stop. onCompleted is posted in both
        // cases.
        mediaPlayer.setOnCompletionListener {
            started = false
            if (looping) {
                mediaPlayer.start()
            } else {
                completionListener?.onCompletion(mediaPlayer)
                progressHandler.removeCallbacksAndMessages(null)
            }
            mainHandler.post { stateListener?.onCompleted() }
        }
        mediaPlayer.setOnInfoListener { mp, what, extra ->
            when (what) {
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    // Shows the texture only once a frame is drawn, so the thumbnail stays visible
                    // until then.
                    post {
                        textureView.alpha = 1f
                    }
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    bufferingListener?.onBufferingStart()
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    bufferingListener?.onBufferingEnd()
                }
            }
            false
        }
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(
                AudioAttributes.CONTENT_TYPE_MOVIE
            ).build()
        )
        mediaPlayer.setScreenOnWhilePlaying(false)
        textureView.surfaceTextureListener = this
        // Hidden until MEDIA_INFO_VIDEO_RENDERING_START; doReset hides it again.
        textureView.alpha = 0f
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener?) {
        completionListener = listener
    }

    fun setOnVideoStateChangedListener(listener: VideoStateListener) {
        stateListener = listener
    }

    fun setVideoPathWithPlaceholder(videoPath: String, drawable: Drawable?) {
        this.path = videoPath
        Glide.with(thumbnail).load(videoPath).placeholder(drawable).into(thumbnail)
    }

    fun setVideoPathWithCover(videoPath: String, cover: String?) {
        this.path = videoPath
        // A null cover leaves the current thumbnail unchanged.
        cover?.apply { Glide.with(thumbnail).load(this).into(thumbnail) }
    }

    fun prepare(listener: PreparedListener? = null) {
        // A null argument keeps the listener already stored.
        listener?.let { preparedListener = it }
        // Removing pending messages of the same code first means repeated calls collapse into one
        // queued command; the other commands below do the same.
        workHandler.removeMessages(0)
        workHandler.sendEmptyMessage(0)
    }

    fun start() {
        workHandler.removeMessages(1)
        workHandler.sendEmptyMessage(1)
    }

    fun reset() {
        workHandler.removeMessages(2)
        workHandler.sendEmptyMessage(2)
    }

    fun resume() {
        workHandler.removeMessages(3)
        workHandler.sendEmptyMessage(3)
    }

    fun pause() {
        workHandler.removeMessages(4)
        workHandler.sendEmptyMessage(4)
    }

    fun release() {
        workHandler.removeMessages(6)
        workHandler.sendEmptyMessage(6)
    }

    // 丢弃尚未执行的seek，只执行最新的一次
    fun seekTo(position: Int) {
        // Stored on the caller's thread, so a start queued after this uses the new position even
        // if the seek has not run yet.
        this.seekPosition = position
        workHandler.removeMessages(5)
        Message.obtain().apply {
            what = 5
            arg1 = position
        }.also {
            workHandler.sendMessage(it)
        }
    }

    private fun doPrepare() {
        // Once prepared, this only reports success again; it does not set the source a second
        // time.
        if (!preparedState.get()) {
            released = false
            try {
                // Exceptions from setDataSource or prepareAsync land in the catch below.
                mediaPlayer.setDataSource(path)
                // Set before prepareAsync, whose callback may otherwise arrive on the main thread
                // before the listener is in place.
                mediaPlayer.setOnPreparedListener {
                    preparedState.set(true)
                    videoWidth = mediaPlayer.videoWidth
                    videoHeight = mediaPlayer.videoHeight
                    // Triggers onLayout so the texture is resized to the new video dimensions.
                    requestLayout()
                    if(!released) {
                        mainHandler.post { preparedListener?.onPrepared(true) }
                    }
                }
                mediaPlayer.prepareAsync()
            } catch (e: Throwable) {
                // A failure is reported directly on the worker thread, while success is posted to
                // the main thread.
                preparedListener?.onPrepared(false)
                mainHandler.post(ErrorNotifier(e, this@TextureVideoView))
            }
        } else {
            mainHandler.post { preparedListener?.onPrepared(true) }
        }
    }

    private fun doStart() {
        path ?: return
        if (started) return
        started = true
        // Start comes before the seek, and seekPosition is 0 unless seekTo was called.
        val doStart = {
            if (!mediaPlayer.isPlaying) {
                mediaPlayer.start()
                mediaPlayer.seekTo(seekPosition)
            }
        }
        if (!preparedState.get()) {
            // The temporary listener puts this one back when the prepare result arrives, but the
            // saved listener is not told about that prepare.
            val previousListener = preparedListener
            prepare(object : PreparedListener {
                override fun onPrepared(success: Boolean) {
                    preparedListener = previousListener
                    if (success) {
                        // This runs on the main thread, because doPrepare posts its success
                        // callback there.
                        doStart.invoke()
                    } else {
                        started = false
                        this@TextureVideoView.post {
                            completionListener?.onCompletion(mediaPlayer)
                        }
                    }
                }
            })
        } else {
            doStart.invoke()
        }
        // The first progress tick fires 16 ms later, even while the player is still preparing.
        progressHandler.removeCallbacksAndMessages(null)
        progressHandler.postDelayed(this@TextureVideoView, 16)
    }

    private fun doReset() {
        try {
            // stop and reset run only when prepared; any exception they throw is ignored and the
            // state below is cleared anyway.
            if (preparedState.get()) {
                mediaPlayer.stop()
                mediaPlayer.reset()
            }
        } catch (throwable: Exception) {
        }
        progressHandler.removeCallbacksAndMessages(null)
        // Posted because this runs on the worker thread, not the UI thread.
        mainHandler.post { textureView.alpha = 0f }
        preparedState.set(false)
        videoWidth = 0
        videoHeight = 0
        started = false
    }

    private fun doPause() {
        try {
            mediaPlayer.pause()
        } catch (throwable: Exception) {
        }
        started = false
        progressHandler.removeCallbacksAndMessages(null)
    }

    private fun doResume() {
        // Resuming a prepared, paused player continues from the current position without seeking.
        // Otherwise the call falls back to doStart, which prepares first if needed and does
        // nothing if already started.
        if (preparedState.get() && !mediaPlayer.isPlaying) {
            try {
                mediaPlayer.start()
            } catch (throwable: Exception) {
            }

            progressHandler.removeCallbacksAndMessages(null)
        } else {
            doStart()
        }
        progressHandler.removeCallbacksAndMessages(null)
        progressHandler.postDelayed(this, 16)
    }

    private fun doRelease() {
        try {
            mediaPlayer.release()
        } catch (throwable: Exception) {
        }
        released = true
    }

    /**
     * Returns 0 whenever the player call throws, as in states where the duration is not available.
     */
    fun getDuration(): Int {
        return try {
            mediaPlayer.duration
        } catch (th: Exception) {
            0
        }
    }

    fun getCurrentPosition(): Int {
        return try {
            mediaPlayer.currentPosition
        } catch (th: Exception) {
            0
        }
    }

    private fun doSeek(position: Int) {
        try {
            if (!released) {
                // SEEK_CLOSEST, added in API 26, lands on the exact position; older versions use
                // the plain seekTo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer.seekTo(position.toLong(), MediaPlayer.SEEK_CLOSEST)
                } else {
                    mediaPlayer.seekTo(position)
                }
            }
        } catch (e: IllegalStateException) {
        }
    }

    fun setOnBufferingUpdateListener(listener: MediaPlayer.OnBufferingUpdateListener) {
        mediaPlayer.setOnBufferingUpdateListener(listener)
    }

    /**
     * Reschedules itself only while progressListener is set, so clearing the listener stops the
     * ticks. The position is read on the worker thread and delivered on the main thread.
     */
    override fun run() {
        if (progressListener != null) {
            progressHandler.postDelayed(this, 16)
            workHandler.post {
                val position = getCurrentPosition()
                mainHandler.post { progressListener?.onProgress(position) }
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Worked example: in a 1080x1920 view, a 1920x1080 video under FIT_CENTER becomes 1080x607
        // at top 656. Under CENTER_CROP the height 607 is below 1920, so the video is scaled to
        // 3413x1920 at left -1166, and the parent clips what falls outside it.
        if (videoWidth != 0 && videoHeight != 0) {
            var w = width
            var h = height
            var vw = videoWidth
            var vh = videoHeight
            when (scaleType) {
                ScaleType.FIT_CENTER -> {
                    if (vw != w) {
                        vh = vh * w / vw
                        vw = w
                    }
                    if (vh > h) {
                        // The new width comes from the original video size rather than the already
                        // scaled values, so rounding does not add up.
                        vw = videoWidth * h / videoHeight
                        vh = h
                    }
                }
                ScaleType.CENTER_CROP -> {
                    if (vw != w) {
                        vh = vh * w / vw
                        vw = w
                    }
                    if (vh < h) {
                        vw = videoWidth * h / videoHeight
                        vh = h
                    }
                }
            }
            val left = (this.width - vw) / 2
            val top = (this.height - vh) / 2
            w = vw
            h = vh
            // This replaces the RelativeLayout placement of the texture view with the computed
            // frame.
            textureView.layout(left, top, left + w, top + h)
        }
    }

    override fun onDetachedFromWindow() {
        // Pending commands are dropped here, including a queued release.
        workHandler.removeCallbacksAndMessages(null)
        progressHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        reset()
        // Returning false keeps the SurfaceTexture alive so it can be reattached later.
        return false
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, w: Int, h: Int) {
        this.surfaceTexture.let {
            if (it == null) {
                this.surfaceTexture = surfaceTexture
                mediaPlayer.setSurface(Surface(surfaceTexture))
            } else {
                // On later attaches the stored texture is put back, so the player keeps drawing to
                // the Surface it already has.
                textureView.setSurfaceTexture(it)
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, w: Int, h: Int) {
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> doPrepare()
            1 -> doStart()
            2 -> doReset()
            3 -> doResume()
            4 -> doPause()
            5 -> {
                doSeek(msg.arg1)
            }
            6 -> {
                // Release first resets, then releases the player, then lets the thread finish the
                // messages already due before it stops.
                doReset()
                doRelease()
                handlerThread.quitSafely()
            }
        }
        return true
    }

    fun setOnBufferingStateChangedListener(listener: BufferingListener) {
        bufferingListener = listener
    }

    fun setOnProgressChangedListener(listener: ProgressListener) {
        progressListener = listener
    }

    companion object {}

    enum class ScaleType {
        FIT_CENTER, CENTER_CROP
    }

    interface PreparedListener {
        fun onPrepared(success: Boolean)
    }

    interface VideoStateListener {
        fun onStarted()
        /**
         * Receives the message of a prepare failure, delivered by ErrorNotifier.
         */
        fun onError(message: String?)
        fun onPaused()
        fun onStopped()
        fun onCompleted()
    }

    interface ProgressListener {
        fun onProgress(position: Int)
    }

    interface BufferingListener {
        fun onBufferingStart()
        fun onBufferingEnd()
    }

    /**
     * Carries a prepare exception to the main thread and hands its message to
     * stateListener.onError.
     */
    private class ErrorNotifier(private val error: Throwable, private val view: TextureVideoView) :
        Runnable {
        override fun run() {
            view.stateListener?.onError(error.message)
        }
    }
}
