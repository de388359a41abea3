/*
 * Audio material, a Media built with type code 2 whose getKind reports 4, which can be copied
 * through an Android Parcel. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them: path, key, title, selected flag, tags, duration, then the timeline as
 * JSON text.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.dreamworks.timeline.Timeline
import org.json.JSONObject

/**
 * 音频
 */
class Audio(
    path: String
) : Media(path, 2) {

    /**
     * Not written to the parcel, so a rebuilt Audio starts with index 0.
     */
    var index: Int = 0

    override fun getKind(): Int {
        return 4
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Audio> = object : Parcelable.Creator<Audio> {

            override fun createFromParcel(parcel: Parcel): Audio {
                return Audio(parcel)
            }

            override fun newArray(size: Int): Array<Audio?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The path is read first because the primary constructor needs it; the random key that
     * constructor makes is then replaced by the parcelled one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: ""
    ) {
        key = parcel.readLong()
        title = parcel.readString() ?: ""
        selected = parcel.readByte() != 0.toByte()
        tags = parcel.createStringArrayList() ?: listOf()
        duration = parcel.readLong()
        val json = parcel.readString()
        // A null or empty string means no timeline was written, so metadata stays null.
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
        parcel.writeLong(duration)
        parcel.writeString(metadata?.toJson()?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

}
