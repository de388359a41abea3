/*
 * Round-trips frames through GifEncoder and GifDecoder2. The encoder is configured, given three
 * solid-colour 60x40 bitmaps and finished, which writes the file. The decoder's decode reports
 * success and a frame count through a callback awaited with a latch. After that, each decodeFrame
 * call hands a GifFrame to the listener given to the constructor, which collects them in request
 * order.
 */
package com.bytedance.heycan.codec.decoder

import android.graphics.Bitmap
import android.graphics.Color
import com.bytedance.heycan.codec.decoder.gif.GifDecoder2
import com.bytedance.heycan.codec.encoder.gif.GifEncoder
import com.bytedance.heycan.codec.gif.GifFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GifCodecTest {

    @Test
    fun encodedFramesDecodeBackWithTheirColoursTimesAndSize() {
        val file = File.createTempFile("frames", ".gif")
        GifEncoder().apply {
            setOutputPath(file.path)
            // Caps the longer side at 30, so 60x40 becomes 30x20 and keeps its 3:2 ratio.
            setMaxSize(30)
            // Five frames a second gives each frame a 200 ms delay.
            setFrameRate(5f)
            listOf(Color.RED, Color.GREEN, Color.BLUE).forEach {
                addFrame(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(it) })
            }
            finish()
        }
        val extracted = ArrayList<GifFrame>()
        val decoded = CountDownLatch(1)
        var result: Pair<Boolean, Int>? = null
        val decoder = GifDecoder2 { extracted.add(it) }
        decoder.decode(file.path) { ok, count -> result = ok to count; decoded.countDown() }
        // The decode result arrives through the callback; the latch waits up to five seconds for
        // it.
        assertTrue(decoded.await(5, TimeUnit.SECONDS))
        assertEquals(true to 3, result)

        // 5 fps is 200 ms a frame; 450 ms falls in the third frame, 199 ms still in the first
        decoder.decodeFrame(450)
        decoder.decodeFrame(199)
        // Frames come back in the order they were requested, each stamped at its frame's start:
        // 450 / 200 = 2 gives 400, and 199 / 200 = 0 gives 0.
        assertEquals(listOf(400, 0), extracted.map { it.timestamp })
        // Pixel (5, 5) lies inside the scaled 30x20 image.
        assertEquals(listOf(Color.BLUE, Color.RED), extracted.map { it.image.getPixel(5, 5) })
        // the longer side was brought down to 30
        assertEquals(30, extracted[0].image.width)
        assertEquals(20, extracted[0].image.height)
        assertEquals(200, extracted[0].delay)
    }

    @Test
    fun aFileThatIsNoGifReportsFailure() {
        // A text file that only carries the .gif suffix.
        val file = File.createTempFile("broken", ".gif").apply { writeText("not a gif") }
        val decoded = CountDownLatch(1)
        var ok: Boolean? = null
        GifDecoder2 {}.decode(file.path) { success, _ -> ok = success; decoded.countDown() }
        assertTrue(decoded.await(5, TimeUnit.SECONDS))
        // The callback still runs and reports false rather than never firing.
        assertEquals(false, ok)
    }
}
