/*
 * Wraps a native frame decoder reached through JNI. nativeInit creates a handle with this object
 * as its frame callback. prepare or prepareSurface builds or accepts a Surface on a named worker
 * thread and passes it to nativePrepare, and decodeFrame asks the native side for a timestamp.
 * Each frame the native side delivers comes back through onDecodeFrame, which forwards the
 * SurfaceTexture to the Kotlin listener and wakes any caller waiting on syncLock. release frees
 * the handle once and frees the surfaces only when this object created them.
 */
package com.bytedance.heycan.codec.decoder.video

import android.graphics.SurfaceTexture
import android.util.Size
import android.view.Surface
import com.bytedance.heycan.codec.log.CodecLogger
import com.bytedance.heycan.codec.log.INativeLogger
import com.bytedance.heycan.codec.log.LogcatNativeLogger
import kotlin.concurrent.thread

class SoftwareVideoDecoder(
    path: String,
    val onDecodeFrame: (timestampMs: Long, surfaceTexture: SurfaceTexture, sync: Boolean) -> Unit
) : OnDecodeFrameCallback, VideoDecoder {

    var onPrepared: (() -> Unit)? = null
    /**
     * Opaque handle returned by nativeInit and passed to every native call; it is assigned in
     * init, so it is set before any other method can run.
     */
    val nativeHandle: Long

    var surfaceTexture: SurfaceTexture? = null
    var surface: Surface? = null
    private var released: Boolean = false

    private val syncLock = Object()
    private var firstFrame = true
    private var frameDecoded = false
    /**
     * True only when prepare created the surfaces; surfaces supplied through prepareSurface belong
     * to the caller, and release leaves them alone.
     */
    private var ownsSurface = false

    init {
        nativeHandle = nativeInit(path, this)
        instanceCount++
        CodecLogger.info(TAG, "SoftwareVideoDecoder count = $instanceCount")
    }

    override fun prepare(path: String, textureId: Int, onPrepared: (() -> Unit)?) {
        // Runs on a thread named THREAD_NAME, and decodeFrame calls made on a thread with that
        // name never block waiting for a frame.
        thread(name = THREAD_NAME) {
            val surfaceTexture = SurfaceTexture(textureId)
            this.surfaceTexture = surfaceTexture
            val surface = Surface(surfaceTexture)
            this.surface = surface
            ownsSurface = true
            this.onPrepared = onPrepared
            nativePrepare(nativeHandle, surface)
        }
    }

    fun prepareSurface(block: () -> Pair<Surface, SurfaceTexture>, onPrepared: () -> Unit) {
        thread(name = THREAD_NAME) {
            val (surface, surfaceTexture) = block.invoke()
            this.surface = surface
            this.surfaceTexture = surfaceTexture
            this.onPrepared = onPrepared
            nativePrepare(nativeHandle, surface)
        }
    }

    override fun decodeFrame(timestampMs: Int, sync: Boolean) {
        if (released) return
        // Cleared before the native call so that a frame left over from an earlier decode cannot
        // end this wait.
        synchronized(syncLock) { frameDecoded = false }
        if (nativeDecodeFrame(nativeHandle, timestampMs.toLong()) && sync) {
            CodecLogger.debug(TAG, "decodeFrame true, timestamp = $timestampMs")
            // 同步解码时，非解码线程等待 onDecodeFrame 的通知
            if (Thread.currentThread().name != THREAD_NAME) {
                synchronized(syncLock) {
                    CodecLogger.debug(TAG, "syncLock.wait")
                    // Loops to guard against spurious wake-ups and returns only once onDecodeFrame
                    // has set frameDecoded.
                    while (!frameDecoded) syncLock.wait()
                }
            }
            return
        }
        CodecLogger.debug(
            TAG,
            "decodeFrame false, timestamp = $timestampMs, sync = $sync"
        )
        // When the native call returns false, a sync caller still gets this class's Int
        // onDecodeFrame with sync=false. The listener sees the current texture, frameDecoded is
        // set and nothing waits.
        if (sync) {
            onDecodeFrame(timestampMs, false)
        }
    }

    override fun release() {
        if (released) return
        // Set first, so later decodeFrame calls return at once and a second release does nothing.
        released = true
        nativeRelease(nativeHandle)
        if (ownsSurface) {
            surface?.release()
            surfaceTexture?.release()
        }
        instanceCount--
        CodecLogger.info(TAG, "SoftwareVideoDecoder count = $instanceCount")
    }

    /**
     * 该方法在 decodeFrame() 时被 native 侧调用
     */
    override fun onDecodeFrame(timestampMs: Int, sync: Boolean) {
        // Without a surfaceTexture the listener is skipped, but waiters are still woken below.
        surfaceTexture?.let {
            CodecLogger.debug(TAG, "onDecodeFrame, timestamp = $timestampMs")
            onDecodeFrame.invoke(timestampMs.toLong(), it, sync)
        }
        synchronized(syncLock) {
            CodecLogger.debug(TAG, "syncLock.notifyAll")
            frameDecoded = true
            syncLock.notifyAll()
        }
        // onPrepared fires on the first delivered frame, not when nativePrepare returns. It runs
        // after the wake-up, so a decode that onPrepared starts waits for its own frame.
        if (firstFrame) {
            firstFrame = false
            onPrepared?.invoke()
        }
    }

    private external fun nativeInit(path: String, videoDecoder: OnDecodeFrameCallback): Long
    external fun nativePrepare(nativeHandle: Long, surface: Surface)
    private external fun nativeDecodeFrame(nativeHandle: Long, timestampMs: Long): Boolean
    private external fun nativeRelease(nativeHandle: Long)

    companion object {
        private const val TAG = "SoftwareVideoDecoder"
        private const val THREAD_NAME = "com.bytedance.heycan.FFmpegVideoDecoder"

        @Volatile
        private var instanceCount: Int = 0

        init {
            // Loads the native library and installs the native logger once, on first use of the
            // class, before any external function can be called.
            System.loadLibrary("audioffmmpeg")
            nativeSetLogImpl(LogcatNativeLogger.instance)
        }

        @JvmStatic
        external fun nativeSetLogImpl(logger: INativeLogger)

        @JvmStatic
        external fun getVideoSize(path: String): Size

        @JvmStatic
        external fun getDuration(path: String): Long
    }
}
