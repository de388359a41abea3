/*
 * Maps between the in-memory Media model and one Room table row, flattening tags into a
 * comma-joined string and the timeline metadata into JSON text. toMedia undoes each column mapping
 * that fromMedia applies.
 */
package com.bytedance.heycan.publish.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.data.TextTemplate
import com.bytedance.heycan.publish.data.Video
import org.json.JSONObject

@Entity
class MediaEntity {
    @PrimaryKey
    var mediaId: Long = 0
    var title: String = ""
    var mediaType: Int = 0
    var path: String = ""
    var enabled: Boolean = false
    var tags: String = ""
    var source: String = ""
    var index: Int = 0
    var editorParam: String? = null
    var editorParamJson: String? = null

    companion object {
        fun fromMedia(media: Media, index: Int): MediaEntity {
            return MediaEntity().apply {
                mediaId = media.key
                // The title and path columns hold swapped values: title stores the media path and
                // path the media title. toMedia swaps them back, so both must change together.
                title = media.path
                mediaType = media.type
                path = media.title
                enabled = media.selected
                // A tag containing a comma would read back as two tags; the tag field takes no
                // punctuation.
                tags = media.tags.joinToString(",")
                // Only Video and TextTemplate carry a thumbnail path. Other media types leave
                // source as the empty string.
                when (media) {
                    is Video -> source = media.thumbPath
                    is TextTemplate -> source = media.thumbPath
                }
                this.index = index
            }.also {
                it.editorParamJson = media.metadata?.toJson().toString()
            }
        }
    }

    fun toMedia(): Media {
        val media = Media.create(title, mediaType).apply {
            key = mediaId
            title = this@MediaEntity.path
            selected = enabled
            // An empty column maps to no tags, because splitting an empty string would give one
            // empty tag. A value of a,b gives the tags a and b.
            tags = if (this@MediaEntity.tags.isEmpty()) emptyList() else this@MediaEntity.tags.split(",")
            when (this) {
                is Video -> thumbPath = source
                is TextTemplate -> thumbPath = source
            }
        }
        // fromMedia stores the text "null" when the media has no metadata
        if (editorParamJson.isNullOrEmpty() == false && editorParamJson != "null") {
            // Malformed JSON makes the JSONObject constructor throw, so toMedia fails instead of
            // returning media without metadata.
            Timeline().also { timeline ->
                timeline.fromJson(JSONObject(editorParamJson.orEmpty()))
            }.let {
                media.metadata = it
            }
        }
        return media
    }
}
