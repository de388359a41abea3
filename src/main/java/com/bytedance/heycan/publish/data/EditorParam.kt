/*
 * Bundles an edit result (an edited flag, a file path and optional layer, crop and trimming
 * parameters) into one Parcelable. The parcel path writes each nested param through
 * writeParcelable and reads them back in the same order, while toJson offers a Gson string form of
 * the same data.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

data class EditorParam(
    val isEdited: Boolean,
    val filePath: String,
    val layerParam: LayerParam?,
    val cropFrameParam: CropFrameParam?,
    val trimmingParam: TrimmingParam?
) : Parcelable {
    /**
     * The Boolean travels as a single byte, where any nonzero byte reads as true, and a null path
     * becomes an empty string; the reads must follow writeToParcel's order exactly or later fields
     * get misread.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: "",
        parcel.readParcelable(LayerParam::class.java.classLoader),
        parcel.readParcelable(CropFrameParam::class.java.classLoader),
        parcel.readParcelable(TrimmingParam::class.java.classLoader)
    )

    /**
     * Gson serializes the fields by reflection, nested params included; with a default Gson
     * instance, null nested params are left out of the JSON.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEdited) 1 else 0)
        parcel.writeString(filePath)
        // writeParcelable records the nested class name and accepts null, so each optional param
        // survives the round trip as null; readParcelable needs that class's loader to rebuild it.
        parcel.writeParcelable(layerParam, flags)
        parcel.writeParcelable(cropFrameParam, flags)
        parcel.writeParcelable(trimmingParam, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EditorParam> {
        override fun createFromParcel(parcel: Parcel): EditorParam {
            return EditorParam(parcel)
        }

        override fun newArray(size: Int): Array<EditorParam?> {
            return arrayOfNulls(size)
        }
    }

}
