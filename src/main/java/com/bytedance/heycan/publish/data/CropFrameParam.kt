/*
 * Carries a ratio type string and an angle as a Parcelable, so it can be nested inside EditorParam
 * and passed between Android components.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcel
import android.os.Parcelable

data class CropFrameParam(val ratioType: String, val angle: Float) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; a null string is read back as "-1"
     * so the non-null ratioType still gets a value.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "-1", parcel.readFloat())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ratioType)
        parcel.writeFloat(angle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CropFrameParam> {
        override fun createFromParcel(parcel: Parcel): CropFrameParam {
            return CropFrameParam(parcel)
        }

        override fun newArray(size: Int): Array<CropFrameParam?> {
            return arrayOfNulls(size)
        }
    }

}
