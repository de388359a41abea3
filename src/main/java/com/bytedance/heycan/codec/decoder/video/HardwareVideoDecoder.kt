/*
 * Decodes video through a MediaCodec-based frame decoder that draws into a Surface wrapping a
 * SurfaceTexture built on the caller's GL texture id. prepare builds the SurfaceTexture and
 * Surface and then starts the decoder. onCodecConfigured hands that Surface to
 * MediaCodec.configure, so prepare must run before configuration or the codec is given a null
 * surface. After each rendered output buffer the SurfaceTexture is passed to onExtracted.
 * releaseCodec frees both surface objects and lowers a shared instance count that the shown code
 * only logs.
 */
package com.bytedance.heycan.codec.decoder.video

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaFormat
import android.view.Surface
import com.bytedance.heycan.codec.decoder.FrameDecoder
import com.bytedance.heycan.codec.log.CodecLogger
import java.nio.ByteBuffer

/**
 * 硬件解码器
 */
open class HardwareVideoDecoder(
    videoPath: String,
    private val onExtracted: (surfaceTexture: SurfaceTexture) -> Unit,
    onProgress: ((timeMs: Int, progress: Int) -> Unit)?,
    onFinished: () -> Unit
) : FrameDecoder(videoPath, onProgress, onFinished), VideoDecoder {

    init {
        instanceCount++
        CodecLogger.info("VideoDecoder", "HardwareVideoDecoder count = $instanceCount")
    }

    /**
     * Set by prepareSurface and read in onRender and releaseCodec; while it is still null,
     * onRender skips the onExtracted callback.
     */
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null

    override fun prepare(path: String, textureId: Int, onPrepared: (() -> Unit)?) {
        prepareSurface(textureId, onPrepared)
    }

    fun prepareSurface(textureId: Int, onPrepared: (() -> Unit)?) {
        this.surfaceTexture = SurfaceTexture(textureId)
        this.surface = Surface(surfaceTexture)
        startDecoder(onPrepared ?: {})
    }

    @Throws(InterruptedException::class)
    override fun decodeFrame(timestampMs: Int, sync: Boolean) {
        CodecLogger.info("VideoDecoder", "decodeFrame timeMs = $timestampMs")
        super.decodeFrame(timestampMs, sync)
    }

    override fun onRender(info: MediaCodec.BufferInfo, outputBuffer: ByteBuffer?) {
        super.onRender(info, outputBuffer)
        surfaceTexture?.apply {
            onExtracted(this)
        }
    }

    override fun onCodecConfigured(mediaCodec: MediaCodec, mediaFormat: MediaFormat) {
        super.onCodecConfigured(mediaCodec, mediaFormat)
        // The null crypto argument and flags of 0 configure the codec for decoding, with output
        // going to the surface made in prepareSurface.
        mediaCodec.configure(mediaFormat, surface, null, 0)
    }

    override fun releaseCodec() {
        super.releaseCodec()
        surfaceTexture?.release()
        surface?.release()
        surface = null
        instanceCount--
        CodecLogger.info("VideoDecoder", "HardwareVideoDecoder count = $instanceCount")
    }

    override fun getTag(): String = "VideoDecoder(${hashCode()})"

    override fun getMimePrefix(): String = "video/"

    companion object {
        @Volatile
        private var instanceCount: Int = 0
    }
}
