package com.bytedance.dreamworks

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.util.Size
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.dreamworks.timeline.GifClip2
import com.bytedance.dreamworks.timeline.ImageClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import com.bytedance.heycan.codec.decoder.gif.GifDecoderInner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SceneFrameExtractorTest {

    @Test
    fun capturesTheSceneAndTheGifAtTheGivenTimesOffTheMainThread() {
        // the GIF reports once the test lets it (see below)
        val report = CountDownLatch(1)
        Dreamworks.init(RuntimeEnvironment.getApplication())
            .withGifDecoder { path, onPrepared ->
                MediaFixtures.GifDecoderOf(path) { ok, count -> report.await(30, TimeUnit.SECONDS); onPrepared(ok, count) }
            }
            .withGifDuration { path -> GifDecoderInner().run { decode(path); frames!!.sumOf { it.delay }.toLong() } }
            .build()
        var frame: Bitmap? = null
        val still = Timeline().apply { tracks.add(Track2().apply { clips.add(ImageClip2().also { it.path = MediaFixtures.png(30, 30) }) }) }
        SceneFrameExtractor.captureFrame(still, Size(60, 40)) { frame = it }
        MediaFixtures.waitMain { frame != null }
        // the square scene, laid out in the middle of the 60 x 40 window, is what is captured
        assertEquals(40, frame!!.width)
        assertEquals(40, frame!!.height)

        var frames: List<Bitmap>? = null
        val gif = MediaFixtures.gif(20, 20, Color.RED, Color.BLUE)
        val animated = Timeline().apply { tracks.add(Track2().apply { clips.add(GifClip2().also { it.path = gif }) }) }
        val job = SceneFrameExtractor.captureGifFrames(animated, Size(20, 20), arrayOf(0, 150)) { frames = it }
        // the GIF reports after the capture has set its callback, and after the play range the scene
        // posts to the main thread, so that seek does not land between the capture's seek and draw
        runBlocking { job.join() }
        shadowOf(Looper.getMainLooper()).idle()
        report.countDown()
        MediaFixtures.waitMain { frames != null }
        // the GIF fills the square scene; its first frame shows at 0 ms, the second at 150 ms
        assertEquals(listOf(Color.RED, Color.BLUE), frames!!.map { it.getPixel(10, 10) })
    }
}
