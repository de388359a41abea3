/*
 * A folder entry for the selector, holding separate image, video and gif lists plus an isAll flag.
 * It is Parcelable: the Parcel constructor reads path, name, the three typed lists and the flag in
 * the order writeToParcel writes them. The Image and Video CREATORs rebuild the lists.
 */
package com.bytedance.heycan.mediaselector.media

import android.os.Parcel
import android.os.Parcelable

class MediaDir(
    val path: String,
    val name: String,
    var imageList: ArrayList<Image>,
    var videoList: ArrayList<Video>,
    var gifList: ArrayList<Image>,
    val isAll: Boolean
) : Parcelable {
    /**
     * A null typed list in the Parcel comes back as an empty list, and any non-zero flag byte
     * reads as true.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createTypedArrayList(Image.CREATOR) ?: arrayListOf(),
        parcel.createTypedArrayList(Video.CREATOR) ?: arrayListOf(),
        parcel.createTypedArrayList(Image.CREATOR) ?: arrayListOf(),
        parcel.readByte() != 0x0.toByte()
    )

    /**
     * count sums imageList and videoList only; gifList is not included.
     */
    override fun toString(): String = "{name: $name, count: ${imageList.size + videoList.size}, isAll: $isAll}"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(name)
        dest.writeTypedList(imageList)
        dest.writeTypedList(videoList)
        dest.writeTypedList(gifList)
        dest.writeByte(if (isAll) 0x1 else 0x0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaDir> {
            override fun createFromParcel(parcel: Parcel): MediaDir = MediaDir(parcel)
            override fun newArray(size: Int): Array<MediaDir?> = arrayOfNulls(size)
        }
    }
}
