/*
 * Contract for objects that hold pool decoders and report whether they are active.
 */
package com.bytedance.heycan.codec.decoder

import com.bytedance.heycan.codec.decoder.video.VideoDecoder

interface DecoderOwner {

    fun attachDecoder(decoder: VideoDecoder)

    fun detachDecoder(decoder: VideoDecoder)

    fun isActive(): Boolean
}
