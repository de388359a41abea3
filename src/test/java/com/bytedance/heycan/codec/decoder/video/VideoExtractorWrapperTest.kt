/*
 * Checks that VideoExtractorWrapper picks its extractor by file suffix and returns thumbnails at
 * the requested size. extract registers a 900 ms AVC track and a pass-through codec for a temp
 * file with the given suffix. It then asks for three frames over 0..900 ms at 24x12, collects
 * (time, bitmap) pairs, and waits on the main looper for the finish callback.
 */
package com.bytedance.heycan.codec.decoder.video

import android.graphics.Bitmap
import android.media.MediaFormat
import android.util.Size
import com.bytedance.dreamworks.MediaFixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class VideoExtractorWrapperTest {

    private fun extract(suffix: String): Pair<VideoExtractorWrapper, List<Pair<Int, Bitmap>>> {
        val file = File.createTempFile("clip", suffix)
        val format = MediaFormat.createVideoFormat("video/avc", 16, 16).apply { setLong(MediaFormat.KEY_DURATION, 900_000) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(64 * 1024) { 3 })
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(512, 512) { input, output -> output.put(input) })
        // A synchronized list, since frame callbacks may arrive on threads other than the test's.
        val frames = Collections.synchronizedList(ArrayList<Pair<Int, Bitmap>>())
        var finished = false
        val wrapper = VideoExtractorWrapper(file.path, Size(24, 12))
        wrapper.extract(0..900, 3, { frames.add(it) }) { finished = true }
        MediaFixtures.waitMain { finished }
        assertTrue(finished)
        return wrapper to frames
    }

    @Test
    fun thumbnailsComeFromTheHardwarePathForMp4AndTheSoftwarePathForAvi() {
        val (mp4, mp4Frames) = extract(".mp4")
        // The chosen extractor is exposed through videoExtractor; an mp4 gets the hardware class.
        assertTrue(mp4.videoExtractor is HardwareVideoExtractor)
        assertEquals(3, mp4Frames.size)
        // Every mp4 thumbnail comes out at exactly the requested 24x12.
        assertTrue(mp4Frames.all { it.second.width == 24 && it.second.height == 12 })

        val (avi, aviFrames) = extract(".avi")
        assertTrue(avi.videoExtractor is SoftwareVideoExtractor)
        // the software path decodes at 0, 300 and 600 ms
        assertEquals(listOf(0, 300, 600), aviFrames.map { it.first })
        // For AVI only the width is checked against the requested size.
        assertTrue(aviFrames.all { it.second.width == 24 })
        avi.cancel()
    }
}
