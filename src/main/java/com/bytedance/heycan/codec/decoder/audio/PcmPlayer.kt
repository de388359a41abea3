/*
 * Plays 16-bit PCM through a streaming AudioTrack whose sample rate and channel layout come from
 * the first audio track of the source file. The constructor probes the file, builds the track and
 * starts it at once, so writePcm output is heard as soon as it is written.
 */
package com.bytedance.heycan.codec.decoder.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.IOException

class PcmPlayer(path: String) {

    private var track: AudioTrack? = null

    init {
        val mediaExtractor = MediaExtractor()
        try {
            mediaExtractor.setDataSource(path)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // If no audio track is found, sampleRate stays 0 and no AudioTrack is built; writePcm and
        // release then do nothing.
        val trackCount = mediaExtractor.trackCount
        var sampleRate = 0
        var channelCount = 1
        // Use the first audio track
        for (i in 0 until trackCount) {
            val format = mediaExtractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("audio/")) {
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                break
            }
        }

        mediaExtractor.release()

        // Example: a 6-channel track maps to CHANNEL_OUT_5POINT1, and a 1-channel track falls
        // through to CHANNEL_OUT_DEFAULT but sizes its buffer as stereo.
        if (sampleRate != 0) {
            // Counts from 2 to 8 map to their standard layouts. Any other count uses the default layout.
            val channelMask = when (channelCount) {
                2 -> AudioFormat.CHANNEL_OUT_STEREO
                3 -> AudioFormat.CHANNEL_OUT_STEREO or AudioFormat.CHANNEL_OUT_FRONT_CENTER
                4 -> AudioFormat.CHANNEL_OUT_QUAD
                5 -> AudioFormat.CHANNEL_OUT_QUAD or AudioFormat.CHANNEL_OUT_FRONT_CENTER
                6 -> AudioFormat.CHANNEL_OUT_5POINT1
                7 -> AudioFormat.CHANNEL_OUT_5POINT1 or AudioFormat.CHANNEL_OUT_BACK_CENTER
                8 -> AudioFormat.CHANNEL_OUT_7POINT1_SURROUND
                else -> AudioFormat.CHANNEL_OUT_DEFAULT
            }
            // The default layout (mono) has no buffer size of its own; it keeps the stereo one.
            val bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                if (channelMask == AudioFormat.CHANNEL_OUT_DEFAULT) AudioFormat.CHANNEL_OUT_STEREO else channelMask,
                AudioFormat.ENCODING_PCM_16BIT)
            // The minimum buffer size from getMinBufferSize is used as is, so the track holds
            // little data ahead of playback.
            track = AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channelMask,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM
            )
            // Playback starts before any data is written; the track stays silent until writePcm
            // supplies samples.
            track?.play()
        }

    }

    fun release() {
        track?.run {
            stop()
            release()
        }
    }

    fun writePcm(pcm: ByteArray, byteStart: Int, byteSize: Int) {
        // An empty array is dropped before it reaches the track.
        if (pcm.isEmpty()) return
        try {
            // In stream mode this write blocks until the track accepts the bytes, which paces the
            // caller to playback speed; errors are printed and not rethrown.
            track?.write(pcm, byteStart, byteSize)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
