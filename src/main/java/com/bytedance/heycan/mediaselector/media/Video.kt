/*
 * A Media built with type VIDEO that adds a duration. The duration is written after all Media
 * fields and read after the Media Parcel constructor has consumed them, so the two orders must
 * stay aligned.
 */
package com.bytedance.heycan.mediaselector.media

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.heycan.mediaselector.config.MediaType

class Video : Media {
    val duration: Long

    constructor(
        path: String,
        width: Int,
        height: Int,
        mimeType: String,
        duration: Long
    ) : super(path, width, height, mimeType, MediaType.VIDEO) {
        this.duration = duration
    }

    constructor(parcel: Parcel) : super(parcel) {
        duration = parcel.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(duration)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Video> {
            override fun createFromParcel(parcel: Parcel): Video = Video(parcel)
            override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
        }
    }
}
