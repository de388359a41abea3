/*
 * Checks how DecoderPool hands out video decoders, and two hardware decode paths, on Robolectric's
 * shadow media extractor and codec. Owner is a minimal DecoderOwner that keeps whatever decoder is
 * attached, clears it on detach, and exposes an activity flag the test can flip. The first test
 * covers the three-decoder hardware limit, software fallback, eviction of an inactive owner, and
 * release. The others feed a fake AVC track to a wrapper and to a HardwareVideoDecoder and wait on
 * the main looper.
 */
package com.bytedance.heycan.codec.decoder

import android.graphics.SurfaceTexture
import android.media.MediaFormat
import com.bytedance.dreamworks.MediaFixtures
import com.bytedance.heycan.codec.decoder.video.HardwareVideoDecoder
import com.bytedance.heycan.codec.decoder.video.SoftwareVideoDecoder
import com.bytedance.heycan.codec.decoder.video.VideoDecoder
import com.bytedance.heycan.codec.decoder.video.VideoDecoderWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class DecoderPoolTest {

    /**
     * The pool reads isActive when it picks a holder to evict, and attach and detach let the test
     * see which owner holds a decoder.
     */
    private class Owner(var active: Boolean) : DecoderOwner {
        var decoder: VideoDecoder? = null
        override fun attachDecoder(decoder: VideoDecoder) {
            this.decoder = decoder
        }
        override fun detachDecoder(decoder: VideoDecoder) {
            this.decoder = null
        }
        override fun isActive() = active
    }

    /**
     * Passes no-op callbacks and null, so only the owner and the path vary.
     */
    private fun obtain(owner: Owner, path: String) = DecoderPool.obtainDecoder(owner, path, {}, null, {})

    @Test
    fun atMostThreeHardwareDecodersThenInactiveOwnersAreEvicted() {
        val owners = List(3) { Owner(true) }
        // Each path embeds the Owner's default toString, so the three paths differ.
        owners.forEach { assertTrue(obtain(it, "/v$it.mp4") is HardwareVideoDecoder) }
        assertEquals(3, DecoderPool.getActiveCount())

        // all three busy: the fourth decodes in software
        val fourth = Owner(true)
        assertTrue(obtain(fourth, "/v4.mp4") is SoftwareVideoDecoder)

        // an owner gone inactive gives its hardware decoder up to the next one
        owners[0].active = false
        val fifth = Owner(true)
        assertTrue(obtain(fifth, "/v5.mp4") is HardwareVideoDecoder)
        // Eviction detaches the decoder from the inactive owner, and the count stays at three.
        assertEquals(null, owners[0].decoder)
        assertEquals(3, DecoderPool.getActiveCount())

        // AVI always decodes in software
        assertTrue(obtain(Owner(true), "/old.avi") is SoftwareVideoDecoder)

        (owners.drop(1) + fourth + fifth).forEach { DecoderPool.releaseDecoder(it, it.decoder!!, true) }
        // The count reaches zero although the AVI decoder's owner is never released, so that
        // software decoder is not counted.
        assertEquals(0, DecoderPool.getActiveCount())
    }

    @Test
    fun theWrapperPreparesItsHardwareDecoderAndHandsOverFrames() {
        val file = File.createTempFile("clip", ".mp4")
        // A 16x16 AVC format that lasts one second.
        val format = MediaFormat.createVideoFormat("video/avc", 16, 16).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000) }
        // The track is registered under the temp file's path; the file on disk stays empty.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(2048) { 7 })
        // The fake codec copies each input buffer to its output unchanged.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
        val textures = ArrayList<SurfaceTexture>()
        var prepared = false
        val wrapper = VideoDecoderWrapper(file.path, { textures.add(it) }, null) {}
        // activate is called before prepare. The prepared callback and the first SurfaceTexture
        // arrive asynchronously, so the test waits for both.
        wrapper.activate()
        wrapper.prepare(file.path, 1) { prepared = true }
        MediaFixtures.waitMain { prepared && textures.isNotEmpty() }
        assertTrue(prepared)
        assertTrue(wrapper.prepared)
        // A prepared wrapper holds one pool decoder and gives it back on release.
        assertEquals(1, DecoderPool.getActiveCount())
        wrapper.release()
        assertEquals(0, DecoderPool.getActiveCount())
    }

    @Test
    fun aFrameAskedForWhileTheDecoderRendersIsStillDecoded() {
        val file = File.createTempFile("busy", ".mp4")
        val format = MediaFormat.createVideoFormat("video/avc", 16, 16).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000) }
        // four samples of 1024 bytes
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(4096) { 7 })
        val decoded = AtomicInteger()
        // Only calls that carry data are counted, so the total is the number of samples decoded:
        // 4096 / 1024 = 4.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(1024, 1024) { input, output ->
            if (input.hasRemaining()) decoded.incrementAndGet()
            output.put(input)
        })
        // lateinit lets the render callback refer to the decoder it is being passed to.
        lateinit var decoder: HardwareVideoDecoder
        val renders = AtomicInteger()
        // the next time is asked for while the first frame is being rendered, before the decode
        // thread waits again
        decoder = HardwareVideoDecoder(file.path, { if (renders.getAndIncrement() == 0) decoder.decodeFrame(500, false) }, null) {}
        decoder.prepare(file.path, 1, null)
        // Reaching four shows that the frame requested at 500 from inside the render callback was
        // still decoded.
        MediaFixtures.waitMain { decoded.get() == 4 }
        assertEquals(4, decoded.get())
        decoder.release()
    }
}
