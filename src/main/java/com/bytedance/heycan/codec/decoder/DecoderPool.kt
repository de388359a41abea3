/*
 * Hands out video decoders to owners and tracks hardware and software decoders in two separate
 * maps, both in insertion order. At most MAX_DECODER_CAPACITY hardware decoders are kept. When the
 * pool is full, obtainDecoder evicts the oldest one whose owner is inactive. A software decoder is
 * created instead if nothing could be evicted, if decodeCheck returns true or if AviPathFilter
 * rejects the path. Each new decoder is attached to its owner before it is returned.
 */
package com.bytedance.heycan.codec.decoder

import android.graphics.SurfaceTexture
import com.bytedance.heycan.codec.decoder.video.HardwareVideoDecoder
import com.bytedance.heycan.codec.decoder.video.SoftwareVideoDecoder
import com.bytedance.heycan.codec.decoder.video.VideoDecoder
import com.bytedance.heycan.codec.filter.AviPathFilter

/**
 * 视频解码池
 */
object DecoderPool {

    /**
     * Caps only the hardware map; software decoders are not counted against it.
     */
    private const val MAX_DECODER_CAPACITY = 3

    /**
     * 正在解码中的解码器
     *
     * key：解码器
     * value：解码器持有者
     */
    private val activeDecoders = LinkedHashMap<VideoDecoder, DecoderOwner>()

    /**
     * 正在解码中的软解视频解码器
     *
     * key：解码器
     * value：解码器持有者
     */
    private val softwareDecoders = LinkedHashMap<VideoDecoder, DecoderOwner>()

    /**
     * 切换软解解码检查器
     */
    internal var decodeCheck: () -> Boolean = { false }

    /**
     * 获取当前硬解码器正在工作的数量
     */
    fun getActiveCount() = activeDecoders.size

    fun obtainDecoder(
        instance: DecoderOwner,
        videoPath: String,
        onExtracted: (surface: SurfaceTexture) -> Unit,
        onProgress: ((timeMs: Int, progress: Int) -> Unit)?,
        onFinished: () -> Unit
    ): VideoDecoder {
        // Eviction happens only when the map is full, and it takes only the first entry in
        // insertion order whose owner reports inactive; that entry is removed, detached from its
        // owner and released.
        if (activeDecoders.size >= MAX_DECODER_CAPACITY) {
            val iterator = activeDecoders.iterator()
            var toRemove: MutableMap.MutableEntry<VideoDecoder, DecoderOwner>? = null
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (!entry.value.isActive()) {
                    toRemove = entry
                    break
                }
            }
            if (toRemove != null) {
                activeDecoders.remove(toRemove.key)
                toRemove.value.detachDecoder(toRemove.key)
                toRemove.key.release()
            }
        }

        // The size is checked again because eviction can fail: with three hardware decoders whose
        // owners are all active, the size stays at 3, so a fourth request gets a
        // SoftwareVideoDecoder even for an accepted path.
        val decoder = if (
            !decodeCheck() && activeDecoders.size != MAX_DECODER_CAPACITY &&
            AviPathFilter.acceptsPath(videoPath)
        ) {
            HardwareVideoDecoder(
                videoPath,
                onExtracted,
                onProgress,
                onFinished
            ).apply {
                activeDecoders[this] = instance
            }
        } else {
            // Only the surface texture from the software decoder's callback reaches onExtracted;
            // onProgress and onFinished are not handed to this decoder.
            SoftwareVideoDecoder(videoPath) { _, surfaceTexture, _ ->
                onExtracted(surfaceTexture)
            }.apply {
                softwareDecoders[this] = instance
            }
        }
        instance.attachDecoder(decoder)
        return decoder
    }

    /**
     * Only drops the decoder from its map; it is neither detached from its owner nor released
     * here.
     */
    fun removeDecoder(decoder: VideoDecoder) {
        if (decoder is HardwareVideoDecoder) {
            activeDecoders.remove(decoder)
        } else if (decoder is SoftwareVideoDecoder) {
            softwareDecoders.remove(decoder)
        }
    }

    fun releaseDecoder(
        instance: DecoderOwner,
        decoder: VideoDecoder,
        force: Boolean = false
    ) {
        // Without force, this acts only while more than MAX_DECODER_CAPACITY hardware decoders are
        // tracked; otherwise nothing happens and the decoder stays attached and tracked.
        if (activeDecoders.size > MAX_DECODER_CAPACITY || force) {
            instance.detachDecoder(decoder)
            decoder.release()
            if (decoder is HardwareVideoDecoder) {
                activeDecoders.remove(decoder)
            } else if (decoder is SoftwareVideoDecoder) {
                softwareDecoders.remove(decoder)
            }
        }
    }
}
