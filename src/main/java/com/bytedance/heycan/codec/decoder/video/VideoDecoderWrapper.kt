/*
 * Forwards decoding to a pooled VideoDecoder that attachDecoder and detachDecoder set and clear.
 * The wrapper keeps the prepare request as a callback so it can be replayed on whichever decoder
 * it holds. pendingCallback runs once and is then cleared. backupCallback keeps a copy, so after a
 * detach the next decoder is prepared again. A decoder is requested from DecoderPool only while
 * isActive() is true, and suspend hands it back.
 */
package com.bytedance.heycan.codec.decoder.video

import android.graphics.SurfaceTexture
import com.bytedance.heycan.codec.decoder.BaseVideoDecoder
import com.bytedance.heycan.codec.decoder.DecoderPool
import com.bytedance.heycan.codec.log.CodecLogger

class VideoDecoderWrapper(
    val videoPath: String,
    private val onExtracted: (surfaceTexture: SurfaceTexture) -> Unit,
    private val onProgress: ((timeMs: Int, progress: Int) -> Unit)?,
    private val onFinished: () -> Unit
) : BaseVideoDecoder() {

    var prepared = false

    @Volatile
    private var pendingCallback: ((VideoDecoder) -> Unit)? = null
    @Volatile
    private var backupCallback: ((VideoDecoder) -> Unit)? = null
    @Volatile
    private var activeDecoder: VideoDecoder? = null

    override fun prepare(path: String, textureId: Int, onPrepared: (() -> Unit)?) {
        // Stores the real prepare as a callback so it can be replayed on a decoder attached later.
        pendingCallback = { decoder ->
            CodecLogger.info(TAG, "real prepare")
            decoder.prepare(videoPath, textureId) {
                onPrepared?.invoke()
                prepared = true
            }
        }
        backupCallback = pendingCallback
        val actDecoder = ensureDecoder()
        CodecLogger.info(TAG, "prepare: $actDecoder")
        // With no attached decoder, one is obtained and prepared directly. If the wrapper is no
        // longer active when preparation finishes, that decoder goes straight back to the pool.
        if (actDecoder != null) {
            invokeCallback(actDecoder)
        } else {
            // Cleared because this branch prepares the new decoder itself; backupCallback still
            // holds the request for a later attach.
            pendingCallback = null
            val newDecoder = DecoderPool.obtainDecoder(this, videoPath, onExtracted, onProgress, onFinished)
            newDecoder.prepare(videoPath, textureId) {
                onPrepared?.invoke()
                prepared = true
                CodecLogger.info(TAG, "prepare: isActivated = ${isActive()}")
                if (!isActive()) {
                    DecoderPool.releaseDecoder(this, newDecoder, true)
                }
            }
        }
    }

    @Throws(InterruptedException::class)
    override fun decodeFrame(timestampMs: Int, sync: Boolean) {
        // Any stored prepare runs first, so a newly attached decoder is prepared before it is
        // asked for a frame.
        ensureDecoder()?.apply {
            invokeCallback(this)
            decodeFrame(timestampMs, sync)
        }
    }

    override fun release() {
        activeDecoder?.apply {
            DecoderPool.removeDecoder(this)
            release()
            // Cleared only when a decoder was attached; with none, release leaves both callbacks
            // in place.
            backupCallback = null
        }
    }

    override fun attachDecoder(decoder: VideoDecoder) {
        activeDecoder = decoder
    }

    override fun detachDecoder(decoder: VideoDecoder) {
        activeDecoder = null
        // Re-arms the prepare callback so the next attached decoder is prepared before it is used.
        pendingCallback = backupCallback
    }

    override fun activate() {
        super.activate()
        if (activeDecoder == null) {
            activeDecoder = ensureDecoder()
        }
        activeDecoder?.apply {
            invokeCallback(this)
        }
    }

    override fun suspend() {
        super.suspend()
        activeDecoder?.apply {
            DecoderPool.releaseDecoder(this@VideoDecoderWrapper, this)
        }
    }

    private fun invokeCallback(decoder: VideoDecoder) {
        // Cleared right after the call, so each arming runs at most once.
        pendingCallback?.invoke(decoder)
        pendingCallback = null
    }

    private fun ensureDecoder(): VideoDecoder? {
        // Only activeDecoder is returned, so the result is non-null only if attachDecoder has run.
        if (activeDecoder == null && isActive()) {
            DecoderPool.obtainDecoder(this, videoPath, onExtracted, onProgress, onFinished)
        }
        return activeDecoder
    }

    companion object {
        private const val TAG = "VideoDecoderWrapper"
    }
}
