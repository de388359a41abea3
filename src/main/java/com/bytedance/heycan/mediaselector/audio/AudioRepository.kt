/*
 * Collects audios from two places and copies picked documents in. queryAudios starts from the
 * MediaStore rows of queryAudioList, newest first. It then appends the files of the app's audio
 * folder and extract folder, each built by fileAudio and kept only if the caller's filter accepts
 * it. queryAudioByUri copies a document into the audio folder under a unique name and reads it
 * back through fileAudio.
 */
package com.bytedance.heycan.mediaselector.audio

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.bytedance.heycan.mediaselector.audio.c.AudioDirs
import com.bytedance.heycan.util.media.AudioUtil
import java.io.File

/**
 * Where the audio selector's audios come from: the MediaStore audio table, and the files imported
 * into or extracted to the app's own audio folders.
 */
object AudioRepository {

    /**
     * Callers decide which audios to keep; returning false drops an audio from both query methods.
     */
    interface AudioFilter {
        fun filter(audio: Audio): Boolean
    }

    /** MediaStore audios followed by the app's own audio files, each passing the filter. */
    fun queryAudios(context: Context, filter: AudioFilter): List<Audio> {
        val result = ArrayList(queryAudioList(context, filter))
        val extractDir = AudioDirs.getExtractAudioDir(context)
        // listOfNotNull skips a folder given as null; files whose metadata cannot be read are
        // skipped through fileAudio's null.
        listOfNotNull(AudioDirs.getAudioDir(context), extractDir).forEach { dir ->
            dir.listFiles()?.filter { it.isFile && !it.name.startsWith(".") }?.forEach { file ->
                fileAudio(file)?.apply {
                    // named "<video name>.<URL-encoded video path>.mp3" and typed audio/mpeg by AudioExtractor
                    if (dir == extractDir) {
                        // Keeps the part before the encoded path, e.g.
                        // "clip.%2Fsdcard%2Fv.mp4.mp3" gives "clip"; a name without ".%2F" is kept
                        // whole, extension included.
                        audioName = file.name.substringBefore(".%2F")
                        displayName = audioName
                        mimeType = "audio/mpeg"
                    }
                }?.takeIf { filter.filter(it) }?.let { result.add(it) }
            }
        }
        return result
    }

    /** The MediaStore audio rows that pass the filter. */
    fun queryAudioList(context: Context, filter: AudioFilter): List<Audio> {
        val result = ArrayList<Audio>()
        val projection = arrayOf(
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_ADDED
        )
        // Sorted by DATE_ADDED descending, so the newest rows come first; a null cursor gives an
        // empty list.
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Audio.Media.DATE_ADDED + " DESC"
        ) ?: return result
        cursor.use {
            while (it.moveToNext()) {
                // Rows without a file path are skipped.
                val path = it.getString(0) ?: continue
                val audio = Audio().apply {
                    filePath = path
                    displayName = it.getString(1) ?: File(path).name
                    // E.g. "song.mp3" gives "song"; a name without a dot stays whole.
                    audioName = displayName.substringBeforeLast('.')
                    duration = it.getLong(2)
                    mimeType = it.getString(3) ?: ""
                    // DATE_ADDED is in seconds; times 1000 gives milliseconds, the same unit as
                    // the lastModified value fileAudio uses, e.g. 1500 s becomes 1500000 ms.
                    addedTime = it.getLong(4) * 1000
                    fromMediaStore = true
                }
                if (filter.filter(audio)) {
                    result.add(audio)
                }
            }
        }
        return result
    }

    /** Copies the picked document into the app's audio folder and returns it, or null on failure. */
    fun queryAudioByUri(context: Context, uri: Uri): Audio? {
        // The provider's display name comes first, then the URI's last segment; with neither,
        // there is no name for the file and the method returns null.
        val name = displayNameOf(context, uri) ?: uri.lastPathSegment ?: return null
        val dir = AudioDirs.getAudioDir(context) ?: return null
        val target = AudioDirs.createUniqueAudioFile(
            context, name.substringBeforeLast('.'), name.substringAfterLast('.', "mp3"), dir
        )
        try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
        } catch (e: Exception) {
            // A failed copy deletes the partial target, so no broken file is left in the audio
            // folder.
            target.delete()
            return null
        }
        return fileAudio(target)?.apply {
            // Restores the document's own name, since the unique file name may differ from it.
            displayName = name
            audioName = name.substringBeforeLast('.')
        }
    }

    private fun fileAudio(file: File): Audio? {
        return try {
            Audio().apply {
                filePath = file.absolutePath
                displayName = file.name
                audioName = file.nameWithoutExtension
                duration = AudioUtil.getDurationFromPath(file.absolutePath)
                mimeType = AudioUtil.getMimeTypeFromPath(file.absolutePath) ?: ""
                addedTime = file.lastModified()
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun displayNameOf(context: Context, uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
