/*
 * Describes how a media layer is placed, as scale, translation and rotation, together with the
 * media size and crop size, and moves it across process boundaries as nine floats. The parcel
 * constructor and writeToParcel must keep the same field order, because floats carry no names. The
 * fromMediaSize factory builds the starting state before any edit is applied.
 */
package com.bytedance.heycan.publish.data

import android.os.Parcel
import android.os.Parcelable

/*
图层信息：包含图层基本信息（坐标、旋转角度）
 */
data class LayerParam(
    val scaleX: Float,
    val scaleY: Float,
    val translateX: Float,
    val translateY: Float,
    val rotation: Float,
    val mediaWidth: Float,
    val mediaHeight: Float,
    val cropWidth: Float,
    val cropHeight: Float
) : Parcelable {
    /**
     * Nine positional reads in declaration order: scale, translate, rotation, media size, then
     * crop size. Reordering any one of them silently shifts every value that follows.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    /**
     * The write order must mirror the parcel constructor, since the parcel stores bare floats with
     * no field tags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(scaleX)
        parcel.writeFloat(scaleY)
        parcel.writeFloat(translateX)
        parcel.writeFloat(translateY)
        parcel.writeFloat(rotation)
        parcel.writeFloat(mediaWidth)
        parcel.writeFloat(mediaHeight)
        parcel.writeFloat(cropWidth)
        parcel.writeFloat(cropHeight)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LayerParam> {

        // Untransformed layer whose crop covers the whole media
        fun fromMediaSize(mediaWidth: Float, mediaHeight: Float): LayerParam {
            // For example, fromMediaSize(1080f, 1920f) yields scale 1×1, translation (0, 0),
            // rotation 0 and crop 1080×1920, so the crop equals the media size.
            return LayerParam(
                scaleX = 1f,
                scaleY = 1f,
                translateX = 0f,
                translateY = 0f,
                rotation = 0f,
                mediaWidth = mediaWidth,
                mediaHeight = mediaHeight,
                cropWidth = mediaWidth,
                cropHeight = mediaHeight
            )
        }

        override fun createFromParcel(parcel: Parcel): LayerParam {
            return LayerParam(parcel)
        }

        override fun newArray(size: Int): Array<LayerParam?> {
            return arrayOfNulls(size)
        }
    }
}
