/*
 * Resolves app-private audio directories under filesDir and creates each one on demand with a
 * .nomedia marker. It also creates unique audio files by appending a counter to a name that
 * clashes.
 */
package com.bytedance.heycan.mediaselector.audio.c

import android.content.Context
import java.io.File

/**
 * 音频目录获取。
 */
object AudioDirs {

    fun getAudioDir(context: Context): File? {
        return context.filesDir?.let {
            File(it, "heycan_audio").apply {
                if (!exists()) mkdir()
                // The .nomedia file is checked on every call, so a directory that already existed
                // still gets one.
                ensureNoMediaFile(this)
            }
        }
    }

    fun getExtractAudioDir(context: Context): File? {
        return context.filesDir?.let {
            File(it, "heycan_audio_extract").apply {
                if (!exists()) mkdir()
                ensureNoMediaFile(this)
            }
        }
    }

    private fun ensureNoMediaFile(audioDir: File) {
        val nomedia = File(audioDir, ".nomedia")
        if (!nomedia.exists()) {
            nomedia.createNewFile()
        }
    }

    /**
     * 在 saveDir 内获取一个不重复的文件名，根据音频的名称来判重。
     */
    fun createUniqueAudioFile(context: Context, audioName: String, suffix: String, saveDir: File): File {
        var newFile = File(saveDir, "$audioName.$suffix")
        if (newFile.exists()) {
            // Tries "name (1).ext", then "name (2).ext" and so on. For example, with song.mp3 and
            // song (1).mp3 present, song (2).mp3 is created and returned.
            for (i in 1..Int.MAX_VALUE) {
                newFile = File(saveDir, "$audioName ($i).$suffix")
                if (!newFile.exists()) {
                    newFile.createNewFile()
                    break
                }
            }
        } else {
            newFile.createNewFile()
        }

        return newFile
    }
}
