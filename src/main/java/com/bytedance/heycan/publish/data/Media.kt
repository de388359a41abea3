/*
 * Base class for every material kind, holding the fields each subclass parcels and a factory that
 * turns a numeric type code into a subclass.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcelable
import com.bytedance.dreamworks.timeline.Timeline
import kotlin.random.Random

/**
 * 素材
 */
abstract class Media(
    val path: String,
    val type: Int
) : Parcelable {

    companion object {

        /**
         * Codes 0 to 4 give Sticker, Video, Audio, TextTemplate and Image; only TextTemplate
         * receives thumbPath, and any other code throws RuntimeException.
         */
        fun create(path: String, type: Int, thumbPath: String = ""): Media {
            return when (type) {
                //贴纸
                0 -> Sticker(path)
                //视频
                1 -> Video(path)
                //音频
                2 -> Audio(path)
                //文本
                3 -> TextTemplate(path).apply { this.thumbPath = thumbPath }
                //图片
                4 -> Image(path)
                else -> throw RuntimeException("Unsupported type: $type")
            }
        }
    }

    /**
     * The path hash fills the upper 32 bits and a random Int is added, so a negative Int borrows:
     * hash 1 plus -1 gives 4294967295. The seed is the current millisecond.
     */
    var key: Long = (path.hashCode().toLong() shl 32) + Random(System.currentTimeMillis()).nextInt()
    var title: String = ""
    var tags: List<String> = listOf()
    var selected: Boolean = false
    var metadata: Timeline? = null
    var duration: Long = 0

    override fun toString(): String {
        return "Media(title: $title)"
    }

    abstract fun getKind(): Int
}
