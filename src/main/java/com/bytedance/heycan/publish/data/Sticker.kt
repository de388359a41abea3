/*
 * Sticker material, a Media built with type code 0 whose getKind reports 2, the same value Image
 * reports. It travels through an Android Parcel: writeToParcel emits path, key, title, selected
 * flag, tags, duration and the timeline JSON, and the Parcel constructor reads them back in that
 * same order.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.dreamworks.timeline.Timeline
import org.json.JSONObject

/**
 * 贴纸
 */
class Sticker(
    path: String
) : Media(path, 0) {

    override fun getKind(): Int {
        return 2
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Sticker> = object : Parcelable.Creator<Sticker> {

            override fun createFromParcel(parcel: Parcel): Sticker {
                return Sticker(parcel)
            }

            override fun newArray(size: Int): Array<Sticker?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The path is consumed first to run the primary constructor; every later read depends on that
     * position.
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
        // A missing or empty string leaves metadata null instead of building a Timeline.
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
        // The timeline is stored as JSON text, so a null metadata becomes a null string.
        parcel.writeString(metadata?.toJson()?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }
}
