/*
 * Defines the contract for decoders that render frames by timestamp into a texture given by id.
 */
package com.bytedance.heycan.codec.decoder.video

interface VideoDecoder {
    fun prepare(path: String, textureId: Int, onPrepared: (() -> Unit)?)

    @Throws(InterruptedException::class)
    fun decodeFrame(timestampMs: Int, sync: Boolean)

    fun release()
}
