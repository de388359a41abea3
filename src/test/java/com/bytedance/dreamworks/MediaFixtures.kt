package com.bytedance.dreamworks

import android.graphics.Bitmap
import android.os.Looper
import com.bytedance.dreamworks.api.IGifDecoder
import com.bytedance.heycan.codec.decoder.gif.GifDecoder2
import com.bytedance.heycan.codec.encoder.gif.GifEncoder
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Files and host pieces the media tests share. */
object MediaFixtures {

    fun png(width: Int, height: Int): String {
        val file = File.createTempFile("pic", ".png")
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** A GIF of one solid frame per colour, written by the project's encoder at 10 fps. */
    fun gif(width: Int, height: Int, vararg colors: Int): String {
        val file = File.createTempFile("anim", ".gif")
        GifEncoder().apply {
            setOutputPath(file.path)
            setFrameRate(10f)
            colors.forEach { addFrame(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(it) }) }
            finish()
        }
        return file.path
    }

    /** Runs the main looper until done() holds, at most about five seconds. */
    fun waitMain(done: () -> Boolean) {
        repeat(3000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The host's GIF decoder for the engine, on the codec's GifDecoder2. */
    class GifDecoderOf(private val path: String, private val onPrepared: (Boolean, Int) -> Unit) : IGifDecoder {
        private var callback: ((IGifDecoder.Frame) -> Unit)? = null
        private val decoder = GifDecoder2 { callback?.invoke(IGifDecoder.Frame(it.image, it.delay, it.timestamp)) }

        override fun prepare() = decoder.decode(path, onPrepared)
        override fun setOnExtractCallback(callback: ((IGifDecoder.Frame) -> Unit)?) {
            this.callback = callback
        }
        override fun decodeFrame(relativeTimeInMills: Int, relative: Boolean) = decoder.decodeFrame(relativeTimeInMills, relative)
        override fun getAllFrames(callback: (List<IGifDecoder.Frame>) -> Unit) =
            decoder.onFramesReady { frames -> callback(frames.map { IGifDecoder.Frame(it.image, it.delay, it.timestamp) }) }
        override fun release() = decoder.release()
    }
}
