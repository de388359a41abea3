/*
 * Tests writing raw audio out as a WAV file, and merging separate video and audio files into one.
 * media registers the given tracks with the shadow extractor under a new temp .mp4 path. le reads
 * a little-endian 2- or 4-byte integer, so the WAV header fields can be checked at their offsets.
 */
package com.bytedance.heycan.codec.trim

import android.media.MediaFormat
import com.bytedance.dreamworks.MediaFixtures
import com.bytedance.heycan.codec.media.VideoAudioMerger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AudioTrimmerTest {

    private fun media(name: String, vararg tracks: Pair<MediaFormat, ByteArray>): String {
        val file = File.createTempFile(name, ".mp4")
        tracks.forEach { ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), it.first, it.second) }
        return file.path
    }

    /**
     * Any size other than 2 reads four bytes.
     */
    private fun le(value: ByteArray, offset: Int, size: Int) =
        ByteBuffer.wrap(value, offset, size).order(ByteOrder.LITTLE_ENDIAN).let { if (size == 2) it.short.toInt() else it.int }

    @Test
    fun rawAudioIsWrittenAsWav() {
        val format = MediaFormat.createAudioFormat("audio/raw", 8000, 2).apply {
            // Sets the sample width that the header is expected to carry at offset 34.
            setInteger("bits-per-sample", 16)
            setLong(MediaFormat.KEY_DURATION, 1_000_000)
        }
        val input = media("raw", format to ByteArray(4000) { it.toByte() })
        val output = File(File(input).parentFile, "trim/out.wav")
        var done: Boolean? = null
        // trimInBackground reports through the callback, which the test waits for on the main
        // looper.
        AudioTrimmer(input, output.path, null, null) { done = it }.trimInBackground()
        MediaFixtures.waitMain { done != null }

        assertEquals(true, done)
        val wav = output.readBytes()
        assertEquals("RIFF", String(wav, 0, 4))
        assertEquals("WAVE", String(wav, 8, 4))
        // In the 44-byte WAV header, offset 16 holds the fmt chunk size, 22 the channel count, 24
        // the sample rate, 34 the bits per sample, and 36 the data tag.
        assertEquals(16, le(wav, 16, 4))
        assertEquals(2, le(wav, 22, 2))
        assertEquals(8000, le(wav, 24, 4))
        assertEquals(16, le(wav, 34, 2))
        assertEquals("data", String(wav, 36, 4))
        // the data size is filled in once the samples are written
        assertEquals(wav.size - 44, le(wav, 40, 4))
    }

    @Test
    fun videoAndAudioAreMergedIntoOneFile() {
        val video = media("video", MediaFormat.createVideoFormat("video/avc", 16, 16).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000)
        } to ByteArray(300) { 1 })
        val audio = media("audio", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000)
        } to ByteArray(200) { 2 })
        val merged = File(File(video).parentFile, "merged.mp4")
        val finished = CountDownLatch(1)
        var result: Boolean? = null
        // The callback may run off the test thread, so a latch bounds the wait at five seconds.
        VideoAudioMerger().merge(video, audio, merged.path, null) { result = it; finished.countDown() }
        assertTrue(finished.await(5, TimeUnit.SECONDS))
        // The expected length is 300 video bytes plus 200 audio bytes, which is 500.
        assertEquals(true, result)
        // both tracks' samples went through the muxer
        assertEquals(500L, merged.length())
    }
}
