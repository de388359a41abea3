/*
 * Holds a start and end pair of Long values as a Parcelable, written and read back in a fixed
 * order so it can be nested inside EditorParam.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcel
import android.os.Parcelable

data class TrimmingParam(val start: Long, val end: Long) : Parcelable {
    /**
     * start is read before end, matching writeToParcel; swapping either side would swap the two
     * bounds.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(start)
        parcel.writeLong(end)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrimmingParam> {
        override fun createFromParcel(parcel: Parcel): TrimmingParam {
            return TrimmingParam(parcel)
        }

        override fun newArray(size: Int): Array<TrimmingParam?> {
            return arrayOfNulls(size)
        }
    }

}
