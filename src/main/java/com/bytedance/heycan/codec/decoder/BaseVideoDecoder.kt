/*
 * Base for decoder owners that are also video decoders, keeping an active flag that activate and
 * suspend set and that the pool reads before evicting.
 */
package com.bytedance.heycan.codec.decoder

import com.bytedance.heycan.codec.decoder.video.VideoDecoder
import com.bytedance.heycan.codec.log.CodecLogger

abstract class BaseVideoDecoder : DecoderOwner, VideoDecoder {

    private var active = false

    override fun isActive(): Boolean {
        return active
    }

    open fun activate() {
        active = true
        CodecLogger.info("BaseVideoDecoder", "active")
    }

    open fun suspend() {
        active = false
        CodecLogger.info("BaseVideoDecoder", "suspend")
    }
}
