/*
 * Builds the Intents that open the media editor or the audio editor, carrying a file path and
 * options collected through chained setters. Each setter stores one value and returns the builder,
 * so calls can come in any order before a build call. Values never set go out as empty strings or
 * 0. Both Intents are created once with the builder and reused, so building twice returns the same
 * Intent with its extras overwritten.
 */
package com.bytedance.heycan.editor.effect

import android.content.Context
import android.content.Intent
import com.bytedance.heycan.editor.AudioEditorActivity
import com.bytedance.heycan.editor.MediaEditorActivity

class EditorRoute {
  class EditorBuilder(context: Context) {

    private var filePath: String = ""
    private var resultKey: String = ""
    private var importParam: String = ""
    private var thumbPath: String = ""
    private var maxDuration: Int = 0
    private var publishType: Int = 0

    /**
     * The Context is used only to create these two Intents.
     */
    private val mediaIntent = Intent(context, MediaEditorActivity::class.java)
    private val audioIntent = Intent(context, AudioEditorActivity::class.java)

    fun setFilePath(filePath: String): EditorBuilder {
      this.filePath = filePath
      return this
    }

    fun setImportParam(editParam: String): EditorBuilder {
      this.importParam = editParam
      return this
    }

    fun setResultKey(resultKey: String): EditorBuilder {
      this.resultKey = resultKey
      return this
    }

    fun setThumbPath(thumbPath: String): EditorBuilder {
      this.thumbPath = thumbPath
      return this
    }

    fun setMaxDuration(maxDuration: Int): EditorBuilder {
      this.maxDuration = maxDuration
      return this
    }

    fun setPublishType(publishType: Int): EditorBuilder {
      this.publishType = publishType
      return this
    }

    /**
     * Extras are written only at build time, so a setter called later reaches this Intent only
     * when it is built again.
     */
    fun buildMediaIntent(): Intent {
      return mediaIntent.apply {
        putExtra("path", filePath)
        putExtra("result_key", resultKey)
        putExtra("import_param", importParam)
        putExtra("thumb_path", thumbPath)
        putExtra("max_duration", maxDuration)
        putExtra("publish_type", publishType)
      }
    }

    /**
     * Sends four of the six values; thumb_path and publish_type are left out.
     */
    fun buildAudioIntent(): Intent {
      return audioIntent.apply {
        putExtra("path", filePath)
        putExtra("result_key", resultKey)
        putExtra("import_param", importParam)
        putExtra("max_duration", maxDuration)
      }
    }
  }

}
