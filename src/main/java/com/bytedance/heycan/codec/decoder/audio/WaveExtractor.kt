/*
 * Extracts a list of Wave points from a media file through a native library, either on the
 * caller's thread or on a new thread. In the async case the result comes back on the main thread.
 */
package com.bytedance.heycan.codec.decoder.audio

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bytedance.heycan.codec.log.CodecLogger
import com.bytedance.heycan.codec.log.INativeLogger
import com.bytedance.heycan.codec.log.LogcatNativeLogger
import kotlin.concurrent.thread

class WaveExtractor {

    companion object {

        /**
         * Loading the library and installing the logcat logger happen on first use of the
         * companion, before any native extraction call.
         */
        init {
            System.loadLibrary("audioffmmpeg")
            setLogger(LogcatNativeLogger.instance)
        }

        @JvmStatic
        external fun nativeSetLogImpl(logger: INativeLogger)

        @JvmStatic
        external fun nativeExtractWave(file: String, count: Int): List<Wave>

        @JvmStatic
        fun extractWave(file: String, count: Int): List<Wave> {
            return nativeExtractWave(file, count)
        }

        @JvmStatic
        fun setLogger(logger: INativeLogger) {
            nativeSetLogImpl(logger)
        }

        fun extractWaveAsync(
            path: String,
            count: Int,
            callback: ((List<Wave>) -> Unit)?
        ) {
            // The logged time starts here, so it includes thread start-up as well as extraction.
            val start = SystemClock.uptimeMillis()
            thread(name = "com.bytedance.heycan.WaveExtractor") {
                val waves = extractWave(path, count)
                // The callback is posted to the main looper, so it runs there even though
                // extraction ran on the worker thread.
                Handler(Looper.getMainLooper()).post {
                    callback?.invoke(waves)
                }
                val end = SystemClock.uptimeMillis()
                CodecLogger.info("WaveExtractor", "extractWaveAsync: size = ${waves.size} time = ${end - start}")
            }
        }


    }
}
