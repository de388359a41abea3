package com.bytedance.heycan.mediaselector.audio

import android.media.MediaMetadataRetriever
import com.bytedance.heycan.mediaselector.config.SelectorConfig
import com.bytedance.heycan.util.FileNameHelper
import com.bytedance.heycan.util.launchInScopeOnMain
import com.bytedance.heycan.util.withIoContext
import java.io.File

/**
 * Writes the picture embedded in an audio file to cacheDir/audio_cover, under the name the audio
 * list looks up, and hands the cover's path (or null when the file has none) back on the main
 * thread.
 */
class AudioCoverLoader(private val path: String) {

    fun load(callback: (String?) -> Unit) {
        launchInScopeOnMain {
            val cover = withIoContext { writeCover() }
            callback(cover)
        }
    }

    private fun writeCover(): String? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            val picture = retriever.embeddedPicture ?: return null
            val dir = File(SelectorConfig.application.cacheDir, "audio_cover").apply { mkdirs() }
            val file = File(dir, FileNameHelper.coverName(path))
            file.writeBytes(picture)
            file.absolutePath
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }
}
