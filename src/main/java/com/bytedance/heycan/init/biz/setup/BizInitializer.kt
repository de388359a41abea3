/*
 * Wires app services into the codec and media utilities at start-up: init installs a codec logger
 * that forwards to AppLogger, size and duration lookups that handle only AVI files through the
 * software decoder, and the developer flag that DecoderPool checks. Each hook is a function
 * reference to a small private object, and init only assigns them, so nothing is decoded until
 * VideoUtil or DecoderPool calls in.
 */
package com.bytedance.heycan.init.biz.setup

import android.util.Size
import com.bytedance.heycan.codec.decoder.DecoderPool
import com.bytedance.heycan.codec.decoder.video.SoftwareVideoDecoder
import com.bytedance.heycan.codec.log.CodecLogger
import com.bytedance.heycan.codec.log.Logger2
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.util.media.VideoUtil

object BizInitializer {

    fun init() {
        CodecLogger.setLogger(HeycanCodecLogger())
        VideoUtil.setSizeProvider(AviSizeResolver::resolveAviSize)
        VideoUtil.setDurationProvider(AviDurationResolver::resolveAviDuration)
        // Because this is a function reference, forceUseFFMpeg is read on every check, so changing
        // the flag at runtime takes effect without re-running init.
        DecoderPool.decodeCheck = DeveloperFlagProvider::forceUseFFmpeg
    }

    private class HeycanCodecLogger : Logger2 {
        override fun info(tag: String, msg: String) {
            AppLogger.logWarning(tag, msg)
        }

        override fun debug(tag: String, msg: String) {
            AppLogger.logDebug(tag, msg)
        }

        override fun warn(tag: String, msg: String, e: Throwable?) {
            AppLogger.logInfo(tag, msg, null)
        }

        override fun error(tag: String, msg: String, e: Throwable?) {
            AppLogger.logError(tag, msg, e)
        }
    }

    private object AviSizeResolver {
        @JvmStatic
        fun resolveAviSize(path: String): Size? {
            // The suffix match is case-sensitive and exact, so clip.avi is sent to the decoder,
            // while clip.AVI or clip.avi.tmp returns null.
            return if (path.endsWith(".avi")) {
                SoftwareVideoDecoder.getVideoSize(path)
            } else {
                null
            }
        }
    }

    private object AviDurationResolver {
        @JvmStatic
        fun resolveAviDuration(path: String): Long? {
            // Uses the same suffix rule as the size lookup; any other path returns null without
            // the decoder being called.
            return if (path.endsWith(".avi")) {
                SoftwareVideoDecoder.getDuration(path)
            } else {
                null
            }
        }
    }

    private object DeveloperFlagProvider {
        @JvmStatic
        fun forceUseFFmpeg(): Boolean {
            return DevConfig.forceUseFFMpeg
        }
    }
}
