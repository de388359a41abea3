/*
 * Decodes the audio track of a file through the shared codec pipeline and passes each block of
 * decoded PCM to an optional callback, then to an optional PcmPlayer for playback. Progress and
 * completion listeners go straight to the base decoder. The codec is set up for decoding only,
 * with no output surface.
 */
package com.bytedance.heycan.codec.decoder.audio

import android.media.MediaCodec
import android.media.MediaFormat
import com.bytedance.heycan.codec.decoder.BaseCodecDecoder
import java.nio.ByteBuffer

class AudioDecoder(
    path: String,
    private val pcmPlayer: PcmPlayer? = null,
    private val pcmCallback: ((pcm: ByteArray, size: Int) -> Unit)? = null,
    progressListener: ((timeMs: Int, progress: Int) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
) : BaseCodecDecoder(
    path,
    progressListener,
    onComplete
) {

    override fun onOutputBuffer(info: MediaCodec.BufferInfo, buffer: ByteBuffer) {
        super.onOutputBuffer(info, buffer)
        // Each output buffer gets a fresh array of info.size bytes, copied from the buffer's
        // current position, so the callback may keep it after the codec reuses the buffer.
        val data = ByteArray(info.size)
        buffer.get(data)
        buffer.clear()

        pcmCallback?.invoke(data, info.size)

        // While endOfStream is true, the callback still gets the data but the player does not.
        if (!endOfStream) {
            pcmPlayer?.writePcm(data, 0, info.size)
        }
    }

    override fun getTag(): String = "AudioDecoder"

    override fun getMimeType(): String = "audio/"

    override fun configure(codec: MediaCodec, format: MediaFormat) {
        super.configure(codec, format)
        // The null surface, null crypto and zero flags configure the codec as a plain decoder.
        codec.configure(format, null, null, 0)
    }

    override fun release() {
        super.release()
        pcmPlayer?.release()
    }

    override fun toString(): String {
        return "com.bytedance.heycan.AudioDecoder"
    }

    var endOfStream: Boolean = false

    companion object
}
