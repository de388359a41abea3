/*
 * Image material, a Media built with type code 4 whose getKind reports 2, which can be copied
 * through an Android Parcel. Its Parcel constructor mirrors writeToParcel field for field: path,
 * key, title, selected flag, tags, duration, then the timeline serialized as JSON text. CREATOR is
 * the entry point the Parcelable mechanism calls to rebuild it.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.dreamworks.timeline.Timeline
import org.json.JSONObject

/**
 * 图片
 */
class Image(
    path: String
) : Media(path, 4) {

    override fun getKind(): Int {
        return 2
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {

            override fun createFromParcel(parcel: Parcel): Image {
                return Image(parcel)
            }

            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The path comes first because the primary constructor needs it; the key that constructor
     * generates is overwritten by the one read next.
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
        // A null metadata writes a null string, which the reader treats as no timeline.
        parcel.writeString(metadata?.toJson()?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }
}
