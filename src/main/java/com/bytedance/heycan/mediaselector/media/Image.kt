/*
 * Image is a Media with no extra fields. Both constructors forward to Media, and CREATOR rebuilds
 * instances through the Parcel constructor so that typed Image lists can be parcelled.
 */
package com.bytedance.heycan.mediaselector.media

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.heycan.mediaselector.config.MediaType

class Image : Media {
    constructor(
        path: String,
        width: Int,
        height: Int,
        mimeType: String,
        type: MediaType
    ) : super(path, width, height, mimeType, type)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Image> {
            override fun createFromParcel(parcel: Parcel): Image = Image(parcel)
            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
