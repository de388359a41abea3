/*
 * Video material, a Media built with type code 1 whose getKind reports 5, which can be copied
 * through an Android Parcel. writeToParcel emits path, key, title, selected flag, tags, thumbPath,
 * duration and the timeline JSON, and the Parcel constructor must consume them in that exact
 * order, since Parcel reads are positional.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.dreamworks.timeline.Timeline
import org.json.JSONObject

/**
 * 视频
 */
class Video(
    path: String
) : Media(path, 1) {

    /**
     * Empty until set; a null string read from a parcel also becomes empty.
     */
    var thumbPath: String = ""

    override fun getKind(): Int {
        return 5
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {

            override fun createFromParcel(parcel: Parcel): Video {
                return Video(parcel)
            }

            override fun newArray(size: Int): Array<Video?> {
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
        // thumbPath is read before duration, the reverse of Audio's layout, so each reader must
        // match its own class's writer.
        thumbPath = parcel.readString() ?: ""
        duration = parcel.readLong()
        val json = parcel.readString()
        // A null or empty string leaves metadata null; otherwise a new Timeline is filled from the
        // parsed JSON.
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
        parcel.writeString(thumbPath)
        parcel.writeLong(duration)
        parcel.writeString(metadata?.toJson()?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }
}
