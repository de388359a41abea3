/*
 * Connects the Dreamworks media SDK and the editor's configuration to the app's own codecs,
 * network client, downloader, dialogs and trackers. initialize hands both builders factory lambdas
 * and delegate objects. The adapter classes below forward each SDK call to a wrapper decoder or
 * encoder. The video and GIF decoder adapters keep the extract callback in a mutable field that
 * the wrapped decoder's lambda reads at each frame, so the callback can be set or cleared after
 * construction. The GIF duration factory blocks its calling thread until a Glide listener signals
 * through a shared lock, and VideoEncoderImpl needs prepare before encodeFrame or flush.
 */
package com.bytedance.heycan.init.biz.frames

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.Surface
import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.api.IGifDecoder
import com.bytedance.dreamworks.api.IGifEncoder
import com.bytedance.dreamworks.api.IVideoDecodePlayer
import com.bytedance.dreamworks.api.IVideoDecoder
import com.bytedance.dreamworks.api.IVideoEncoder
import com.bytedance.heycan.codec.decoder.audio.AudioDecoder
import com.bytedance.heycan.codec.decoder.audio.PcmPlayer
import com.bytedance.heycan.codec.decoder.audio.WaveExtractor
import com.bytedance.heycan.codec.decoder.gif.GifDecoder2
import com.bytedance.heycan.codec.decoder.video.VideoDecoderWrapper
import com.bytedance.heycan.codec.encoder.gif.GifEncoder
import com.bytedance.heycan.codec.gif.GifFrame
import com.bytedance.heycan.codec.encoder.VideoEncoder
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.DownloaderDelegate
import com.bytedance.heycan.delegate.NetworkClient
import com.bytedance.heycan.delegate.ScenePerfTracker
import com.bytedance.heycan.delegate.ToastUtils
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.editor.effect.DownloadProgressListener
import com.bytedance.heycan.editor.effect.EditorConfig
import com.bytedance.heycan.editor.effect.DownloadResponse
import com.bytedance.heycan.editor.effect.PerfTracker
import com.bytedance.heycan.editor.effect.DeviceInfo
import com.bytedance.heycan.editor.effect.Wave2
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.thread.postOnMainThread
import com.bytedance.heycan.widget.dialog.ConfirmDialog
import com.lm.components.downloader.DownloadCallback
import com.ss.android.socialbase.downloader.model.DownloadInfo
import java.io.IOException
import kotlin.math.min

/**
 * Holds the initialize entry point together with the adapter classes and the shared delegate
 * values it passes to the two builders.
 */
object MediaSdkInitializer {
    // 1. 初始化 Dreamworks 与编辑器的各项代理实现
    fun initialize(application: Application) {
        // The lambdas given to the with* calls are factories, and each invocation builds a fresh
        // adapter around new wrapper codecs.
        Dreamworks.init(application)
            // 设置 VideoDecodePlayer 的代理
            .withVideoDecodePlayer { videoPath, needAudio ->
                VideoDecodePlayerImpl(videoPath, needAudio)
            }
            // 设置 VideoEncoder 的代理
            .withVideoEncoder {
                VideoEncoderImpl()
            }
            .withVideoDecoder { VideoDecoderImpl(it) }
            // 设置 GifDecoder 的代理
            .withGifDecoder { gifPath: String, onDecoded: (Boolean, Int) -> Unit ->
                GifDecoderImpl(gifPath, onDecoded)
            }
            // 设置 GifEncoder 的代理
            .withGifEncoder {
                // The lambda's argument is passed on as the encoder's optional maximum size, which
                // GifEncoderImpl applies only when it is non-null.
                GifEncoderImpl(it)
            }
            // 设置 Logger 的代理
            .withLogger(DelegateLogger)
            // 通过 Glide 读取 Gif 各帧间隔，累加得到总时长
            .withGifDuration { gifPath ->
                val lock = java.lang.Object()
                // Written by the Glide listener and read after the wait; the write happens before
                // the synchronized notify, so the waiting thread, taking the same lock, sees the
                // final sum.
                var duration = 0L
                // Set with the notify, so a listener that runs before the wait below is not missed.
                var done = false
                val requestListener = object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // 加载失败时唤醒等待的线程，直接退出
                        synchronized(lock) { done = true; lock.notifyAll() }
                        // Returning true marks the failure as handled by this listener, so Glide
                        // does not also report it to the target; duration stays 0.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        try {
                            if (resource is GifDrawable) {
                                // Reads private fields of GifDrawable by reflection, following
                                // state, then frameLoader, then gifDecoder; the field names must
                                // match the internals of the Glide version in use.
                                val state = resource::class.java.getDeclaredField("state").apply { isAccessible = true }.get(resource)
                                val frameLoader = state::class.java.getDeclaredField("frameLoader").apply { isAccessible = true }.get(state)
                                val gifDecoder = frameLoader::class.java.getDeclaredField("gifDecoder").apply { isAccessible = true }.get(frameLoader) as GifDecoder
                                val frameCount = gifDecoder.getFrameCount()
                                for (index in 0 until frameCount) {
                                    // Delays are in milliseconds, so a GIF with three frames of
                                    // 100, 100 and 50 ms sums to 250.
                                    duration += gifDecoder.getDelay(index)
                                }
                                return true
                            }
                            // A drawable that is not a GifDrawable goes on to normal handling, and
                            // the reported duration stays 0.
                            return false
                        } finally {
                            // A still picture, or a read that throws, wakes the waiting thread too.
                            synchronized(lock) { done = true; lock.notifyAll() }
                        }
                    }
                }
                // The future returned by submit is not kept; the listener is the only way the
                // result comes back.
                Glide.with(application).load(gifPath).listener(requestListener).submit()
                // The loop re-checks done after each wakeup, so a spurious wakeup does not end the
                // wait early.
                synchronized(lock) { while (!done) lock.wait() }
                // Returns 0 when loading fails or the resource is not a GIF.
                return@withGifDuration duration
            }
            .build()

        // 初始化编辑器的各项代理
        EditorConfig.begin(application)
            .withLoadGifFrames { path, callback ->
                // The trimming strip's frames: each GIF frame with its start and delay, handed on
                // on the main thread, where the strip takes them.
                GifDecoder2 {}.apply {
                    // The frames handler is set before decode is called below; the per-frame
                    // callback passed to GifDecoder2 does nothing.
                    onFramesReady { frames ->
                        val strip = frames.map {
                            // Width and height come from the frame's bitmap, and the timestamp and
                            // delay are widened to Long.
                            com.bytedance.heycan.editor.effect.GifFrame(
                                it.image, it.image.width, it.image.height, it.timestamp.toLong(), it.delay.toLong(),
                            )
                        }
                        // An empty frame list never reaches the callback, so a GIF that yields no
                        // frames produces no call at all.
                        if (strip.isNotEmpty()) postOnMainThread { callback(strip) }
                    }
                    decode(path, null)
                }
            }
            .withExtractWaveAsync { path, interval, onFinished ->
                WaveExtractor.extractWaveAsync(path, interval) {
                    // Each wave sample is converted one to one, with its time widened to Long.
                    onFinished(it.map { w -> Wave2(w.value, w.timeMs.toLong()) })
                }
            }
            .withDevice(deviceInfo)
            .withVideoFrameExtractor { path, outputSize -> VideoFrameExtractor(path, outputSize) }
            .withToast { context, msg -> ToastUtils.show(context, msg) }
            .withShowConfirmDialog(showConfirmDialog)
            .withDoGetSync { url, signature, cookies ->
                val resp = NetworkClient.getRequest(url, signature, cookies)
                val body = resp?.body()
                if (body != null) {
                    // The whole body is read into memory, so the stream handed on is an in-memory
                    // one whose length is exactly the byte count.
                    val bytes = body.toByteArray()
                    // resp.a() fills the status slot that the fallback below fills with 400.
                    DownloadResponse(resp.a(), bytes.inputStream(), bytes.size.toLong())
                } else {
                    // A null response or a null body both produce status 400 with no stream and
                    // length 0.
                    DownloadResponse(400, null, 0L)
                }
            }
            .withFpsTracker(
                SceneTracker(),
            )
            .withDoPostSync { url, json, signature, cookies ->
                val resp = NetworkClient.postJson(url, json, signature, cookies)
                val body = resp?.body()
                if (body != null) {
                    val bytes = body.toByteArray()
                    // Same conversion as the GET path: buffered body, length from the byte count,
                    // and the 400 fallback below.
                    DownloadResponse(resp.a(), bytes.inputStream(), bytes.size.toLong())
                } else {
                    DownloadResponse(400, null, 0L)
                }
            }
            .withEditorDownloader(editorDownloader)
            // the developer server setting, as the app's backend hosts read it
            .withServer { DevConfig.customServer }
    }

    // 2. VideoDecoder 的实现
    private class VideoDecoderImpl(videoPath: String) : IVideoDecoder {
        /**
         * Null means frames are decoded but dropped, because the extracted lambda calls the
         * callback only when one is set.
         */
        private var onExtractCallback: ((SurfaceTexture) -> Unit)? = null
        private val videoDecoder = VideoDecoderWrapper(
            videoPath = videoPath,
            onExtracted = { surfaceTexture ->
                onExtractCallback?.invoke(surfaceTexture)
            },
            onProgress = null,
            onFinished = { /* 不需要关心 */ },
        )

        /**
         * The path given here goes to the wrapper's prepare, while the returned size is read
         * separately from the file by VideoUtil.
         */
        override fun prepare(videoPath: String, textureId: Int, onFinished: () -> Unit): Size {
            videoDecoder.prepare(videoPath, textureId, onFinished)

            return VideoUtil.getVideoSize(videoPath)
        }

        @Throws(InterruptedException::class)
        override fun decodeFrame(frameIndex: Int, fastForward: Boolean) {
            // Can throw InterruptedException, which the annotation declares for Java callers.
            videoDecoder.decodeFrame(frameIndex, fastForward)
        }

        override fun setOnExtractCallback(onExtractCallback: ((SurfaceTexture) -> Unit)?) {
            this.onExtractCallback = onExtractCallback
        }

        override fun active() {
            // The SDK's active call maps to the wrapper's activate.
            videoDecoder.activate()
        }

        override fun suspend() {
            videoDecoder.suspend()
        }

        override fun release() {
            videoDecoder.release()
        }
    }

    // 3. VideoDecodePlayer 的实现
    private class VideoDecodePlayerImpl(videoPath: String, decodeAudio: Boolean) : IVideoDecodePlayer {
        private var onExtractCallback: ((SurfaceTexture) -> Unit)? = null
        private val videoDecoder = VideoDecoderWrapper(
            videoPath = videoPath,
            onExtracted = { surfaceTexture ->
                onExtractCallback?.invoke(surfaceTexture)
            },
            onProgress = null,
            onFinished = { /* 不需要关心 */ },
        )
        /**
         * The audio decoder exists only when audio is requested; otherwise every ?. call on it
         * below is skipped.
         */
        private val audioPlayer = if (decodeAudio) AudioDecoder(videoPath, PcmPlayer(videoPath)) else null

        override fun prepare(videoPath: String, textureId: Int, onFinished: () -> Unit): Size {
            videoDecoder.prepare(videoPath, textureId, onFinished)
            // Audio is prepared after the video decoder, from the constructor's path rather than
            // the path passed to prepare.
            audioPlayer?.prepare()

            return VideoUtil.getVideoSize(videoPath)
        }

        @Throws(InterruptedException::class)
        override fun decodeFrame(frameIndex: Int, fastForward: Boolean) {
            videoDecoder.decodeFrame(frameIndex, fastForward)
            // Audio is driven by the same frame index right after the video frame, so both advance
            // together.
            audioPlayer?.decodeFrame(frameIndex, fastForward)
        }

        override fun setOnExtractCallback(onExtractCallback: ((SurfaceTexture) -> Unit)?) {
            this.onExtractCallback = onExtractCallback
        }

        override fun setMute(mute: Boolean) {
            // Muting sets endOfStream on the audio decoder, and unmuting sets it back to false.
            audioPlayer?.endOfStream = mute
        }

        override fun active() {
            // Activate and suspend act only on the video decoder; the audio decoder is left as it
            // is.
            videoDecoder.activate()
        }

        override fun suspend() {
            videoDecoder.suspend()
        }

        override fun release() {
            videoDecoder.release()
            // Releases video first, then audio when present.
            audioPlayer?.release()
        }
    }

    // 4. VideoEncoder 的实现
    private class VideoEncoderImpl : IVideoEncoder {
        /**
         * prepare must run first; encodeFrame or flush before it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var encoder: VideoEncoder

        @Throws(IOException::class)
        override fun prepare(outputVideoPath: String, frameRate: Int, width: Int, height: Int): Surface {
            // Each prepare builds a new encoder, so the adapter can be prepared again after a
            // flush.
            encoder = VideoEncoder(outputVideoPath, Size(width, height), frameRate)
            encoder.prepare()
            // The caller renders frames into this surface, and each encodeFrame then drains the
            // encoder's output.
            return encoder.getInputSurface()
        }

        override fun encodeFrame() {
            encoder.drain()
        }

        override fun flush() {
            // Finish runs before release; after flush the encoder cannot be used until prepare
            // builds a new one.
            encoder.finish()
            encoder.release()
        }
    }

    // 5. GifDecoder 的实现
    private class GifDecoderImpl(
        private val gifPath: String,
        private val onDecoded: (gif: Boolean, duration: Int) -> Unit,
    ) : IGifDecoder {
        private var onExtractCallback: ((IGifDecoder.Frame) -> Unit)? = null
        /**
         * Each decoded GifFrame is repackaged with its image, delay and timestamp and handed to
         * the current callback, if one is set.
         */
        private val decoder = GifDecoder2 { gifFrame: GifFrame ->
            onExtractCallback?.invoke(
                IGifDecoder.Frame(
                    gifFrame.image,
                    gifFrame.delay,
                    gifFrame.timestamp,
                ),
            )
        }

        override fun prepare() {
            // The onDecoded callback given at construction is passed straight to the decoder.
            decoder.decode(gifPath, onDecoded)
        }

        @Throws(InterruptedException::class)
        override fun decodeFrame(frameIndex: Int, fastForward: Boolean) {
            decoder.decodeFrame(frameIndex, fastForward)
        }

        override fun setOnExtractCallback(onExtractCallback: ((IGifDecoder.Frame) -> Unit)?) {
            this.onExtractCallback = onExtractCallback
        }

        override fun getAllFrames(channel: (frames: List<IGifDecoder.Frame>) -> Unit) {
            // Only registers a handler; channel runs whenever the decoder delivers its frame list,
            // not during this call.
            decoder.onFramesReady {
                // A new list is built on each delivery, so the channel never receives the
                // decoder's own list.
                val frames = arrayListOf<IGifDecoder.Frame>()
                it.forEach { gifFrame ->
                    frames.add(
                        IGifDecoder.Frame(
                            gifFrame.image,
                            gifFrame.delay,
                            gifFrame.timestamp,
                        ),
                    )
                }
                channel(frames)
            }
        }

        override fun release() {
            decoder.release()
        }
    }

    // 6. GifEncoder 的实现
    private class GifEncoderImpl(private val maxSize: Int?) : IGifEncoder {
        private val encoder = GifEncoder()
        /**
         * Used only when addImage runs before prepare; prepare overwrites it with the caller's
         * value.
         */
        private var minScale: Int = 720

        override fun prepare(outputGifPath: String, frameRate: Int, minScale: Int) {
            // With a null maxSize the encoder keeps its own default.
            maxSize?.let { encoder.setMaxSize(it) }
            encoder.setOutputPath(outputGifPath)
            encoder.setFrameRate(frameRate.toFloat())
            this.minScale = minScale
        }

        override fun addImage(bitmap: Bitmap) {
            // Caps the longer side at minScale and keeps the aspect ratio using integer division;
            // for 1080x1920 with 720 the width is 720, the height 1280, which exceeds the cap, so
            // the output is 405x720.
            val newWidth = min(bitmap.width, minScale)
            val newHeight = (bitmap.height * newWidth / bitmap.width)
            // For a landscape 1920x1080 the height becomes 405, which is within the cap, so the
            // output is 720x405; a 400x300 bitmap stays 400x300.
            val finalWidth = if (newHeight > minScale) { // 乖乖的等比缩放
                bitmap.width * minScale / bitmap.height
            } else {
                newWidth
            }
            val finalHeight = kotlin.math.min(newHeight, minScale)
            // Scaling uses no filtering, which gives nearest-neighbour sampling.
            encoder.addFrame(Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false))
        }

        override fun flush() {
            encoder.finish()
        }
    }

    /**
     * 性能打点 Tracker
     */
    class SceneTracker : PerfTracker {
        /**
         * Created on the first start with that scene; later starts reuse it, so their scene
         * argument is ignored.
         */
        private var tracker: ScenePerfTracker? = null

        override fun start(scene: String) {
            if (tracker == null) {
                tracker = ScenePerfTracker(scene)
            }
            // Starts the tracker on every call, including repeated starts.
            tracker?.start()
        }

        override fun stop() {
            // Does nothing if start was never called.
            tracker?.stop()
        }
    }

    /**
     * 应用与设备信息
     */
    private val deviceInfo = object : DeviceInfo {
        // The build code is reported as a string app id.
        override fun appId() = AppInfo.getBuildCode().toString()
        override fun appName() = AppInfo.getAppName()
        // Falls back to an empty device id while the live data holds no value.
        override fun deviceId() = AppInfo.deviceIdLiveData.value ?: ""
        // The region is always reported as empty.
        override fun region() = ""
        override fun isTestMode() = DevConfig.isOpenBoe
        override fun channel() = AppInfo.appChannel
    }

    /**
     * 通用的确认对话框
     */
    private val showConfirmDialog = { context: Activity, title: String, message: String?, positiveText: Int, negativeText: Int, onPositiveClick: () -> Unit, onNegativeClick: () -> Unit ->
        ConfirmDialog.builder(context)
            .setTitle(title)
            .setMessage(message)
            .setConfirmButton(positiveText) {
                // The dialog is dismissed before the caller's handler runs, and the cancel button
                // below does the same.
                it.dismiss()
                onPositiveClick()
            }
            .setCancelButton(negativeText) {
                it.dismiss()
                onNegativeClick()
            }
            .build().show()
    }

    /**
     * Null headers become an empty mutable map before the download is started.
     */
    private val editorDownloader = { url: String, savePath: String, fileName: String, detailPath: String?, append: Boolean, headers: Map<String, String>?, listener: DownloadProgressListener ->
        DownloaderDelegate.downloadFile(url, savePath, fileName, detailPath, append, headers ?: mutableMapOf(), object : DownloadCallback {
            override fun onDownloadFailed(downloadInfo: DownloadInfo?, baseException: Exception?) {
                // A null exception or a null message is reported as an empty string.
                listener.onFail(baseException?.message ?: "")
            }

            override fun onDownloadProgress(downloadInfo: DownloadInfo?) {
                // Progress is reported as 0 when no download info arrives.
                listener.onProgress(downloadInfo?.downloadProcess ?: 0)
            }

            override fun onDownloadSucceeded(downloadInfo: DownloadInfo?) {
                // Success is reported even when the download info is null.
                listener.onSuccess()
            }
        })
    }
}
