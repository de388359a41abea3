/*
 * Runs the waveform extractor and the audio preview decoder over synthetic raw audio. pcm
 * registers with the shadow extractor a track built from the given peaks, plus a pass-through
 * codec, and returns the temp path. Each test then waits on the main looper for its asynchronous
 * callbacks.
 */
package com.bytedance.heycan.codec.decoder.audio

import android.media.MediaFormat
import com.bytedance.dreamworks.MediaFixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class AudioJobsTest {

    /** Four seconds of 16-bit mono PCM whose samples in second i peak at peaks[i]. */
    private fun pcm(vararg peaks: Short): String {
        val file = File.createTempFile("sound", ".wav")
        // Each peak fills 100 little-endian shorts (200 bytes). Sample 50 is the peak and the rest
        // are a quarter of it, so 8000 gives 99 samples of 2000 and one of 8000.
        val samples = ByteBuffer.allocate(peaks.size * 200).order(ByteOrder.LITTLE_ENDIAN)
        peaks.forEach { peak -> repeat(100) { samples.putShort(if (it == 50) peak else (peak / 4).toShort()) } }
        // The duration is one second per peak, which lines each peak up with a one-second share.
        val format = MediaFormat.createAudioFormat("audio/raw", 8000, 1).apply { setLong(MediaFormat.KEY_DURATION, peaks.size * 1_000_000L) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, samples.array())
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(512, 512) { input, output -> output.put(input) })
        return file.path
    }

    @Test
    fun waveformHasThePeakOfEachShareAtItsTime() {
        val path = pcm(1000, 8000, -3000, 200)
        var waves: List<Wave>? = null
        // Asks for four values. Each holds the largest magnitude in its share with the share's
        // start in ms, so -3000 shows up as 3000 at 2000.
        WaveExtractor.extractWaveAsync(path, 4) { waves = it }
        MediaFixtures.waitMain { waves != null }
        assertEquals(listOf(Wave(1000, 0), Wave(8000, 1000), Wave(3000, 2000), Wave(200, 3000)), waves)
    }

    @Test
    fun previewPlaysTheDecodedPcm() {
        val path = pcm(1000, 2000)
        var played = 0
        // Adds up the bytes written to any AudioTrack.
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ -> played += bytes.size }
        val pcm = ArrayList<Int>()
        val decoder = AudioDecoder(path, PcmPlayer(path), { _, size -> pcm.add(size) })
        decoder.prepare()
        decoder.decodeFrame(0, true)
        // Waits until every decoded size has been played, so the two totals can be compared.
        MediaFixtures.waitMain { pcm.isNotEmpty() && played == pcm.sum() }
        assertTrue(pcm.sum() > 0)
        assertEquals(pcm.sum(), played)
        decoder.release()
    }
}
