/*
 * Text template material, a Media built with type code 3 whose getKind reports 6, carrying a
 * thumbnail path and its own JSON string beside the timeline. It is copied through an Android
 * Parcel in the order path, key, title, selected flag, tags, thumbPath, json, timeline, and the
 * Parcel constructor must read back in that order.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.dreamworks.timeline.Timeline
import org.json.JSONObject

/**
 * 文本模板
 */
class TextTemplate(
    path: String
) : Media(path, 3) {

    var thumbPath: String = ""
    /**
     * Starts as an empty JSON object; when read from a parcel, a null string becomes empty text,
     * not "{}".
     */
    var json: String = "{}"

    override fun getKind(): Int {
        return 6
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TextTemplate> =
            object : Parcelable.Creator<TextTemplate> {

                override fun createFromParcel(parcel: Parcel): TextTemplate {
                    return TextTemplate(parcel)
                }

                override fun newArray(size: Int): Array<TextTemplate?> {
                    return arrayOfNulls(size)
                }
            }
    }

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: ""
    ) {
        key = parcel.readLong()
        title = parcel.readString() ?: ""
        selected = parcel.readByte() != 0.toByte()
        tags = parcel.createStringArrayList() ?: listOf()
        thumbPath = parcel.readString() ?: ""
        json = parcel.readString() ?: ""
        // This local val shadows the json property, so the check below looks at the timeline
        // string, not the template JSON.
        val json = parcel.readString()
        if (!json.isNullOrEmpty()) {
            metadata = Timeline().also { it.fromJson(JSONObject(json)) }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(key)
        parcel.writeString(title)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeStringList(tags)
        // thumbPath and json sit between tags and the timeline, matching the reads in the Parcel
        // constructor.
        parcel.writeString(thumbPath)
        parcel.writeString(json)
        parcel.writeString(metadata?.toJson()?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }
}
