/*
 * Registers a GIF decoder factory, a GIF duration function and a logger with the Dreamworks
 * builder, then builds a scene from a one-GIF timeline and checks that the engine used each of
 * them. The decoder factory records each path it is asked for. The duration function sums the
 * frame delays that GifDecoderInner reads from the file. The logger collects every message,
 * whichever of its four methods is called.
 */
package com.bytedance.dreamworks.api

import android.graphics.Color
import android.util.Size
import com.bytedance.dreamworks.MediaFixtures
import com.bytedance.dreamworks.SceneEditor
import com.bytedance.dreamworks.cache.DurationCache
import com.bytedance.dreamworks.element.GifClip
import com.bytedance.dreamworks.timeline.GifClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import com.bytedance.heycan.codec.decoder.gif.GifDecoderInner
import com.bytedance.heycan.logging.Logger2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class DreamworksTest {

    @Test
    fun theEngineWorksThroughTheCodecsAndLoggerTheHostRegisters() {
        val logs = Collections.synchronizedList(ArrayList<String>())
        val decoders = ArrayList<String>()
        Dreamworks.init(RuntimeEnvironment.getApplication())
            .withGifDecoder { path, onPrepared -> decoders.add(path); MediaFixtures.GifDecoderOf(path, onPrepared) }
            .withGifDuration { path -> GifDecoderInner().run { decode(path); frames!!.sumOf { it.delay }.toLong() } }
            .withLogger(object : Logger2 {
                override fun debug(tag: String, msg: String) { logs.add(msg) }
                override fun error(tag: String, msg: String) { logs.add(msg) }
                override fun debug(tag: String, msg: String, e: Throwable?) { logs.add(msg) }
                override fun error(tag: String, msg: String, e: Throwable?) { logs.add(msg) }
            })
            .build()
        // Three colours give three solid frames; the fixture encodes at 10 fps, so each frame's
        // delay is 1000 / 10 = 100 ms.
        val gif = MediaFixtures.gif(20, 20, Color.RED, Color.BLUE, Color.GREEN)
        val timeline = Timeline().apply { tracks.add(Track2().apply { clips.add(GifClip2().also { it.path = gif }) }) }
        val scene = SceneEditor.create(timeline, Size(100, 100), false) as SceneEditor

        // SceneEditor.create asked the factory for exactly one decoder, for the GIF's path.
        assertEquals(listOf(gif), decoders)
        assertEquals(1, scene.findClips(GifClip::class.java).size)
        // three frames of 100 ms each, from the GIF's own delays
        assertEquals(300L, DurationCache.getDuration(gif))
        // The engine's own message on scene creation reaches the host's logger and starts with
        // "create scene".
        assertTrue(logs.any { it.startsWith("create scene") })
        scene.release()
    }
}
