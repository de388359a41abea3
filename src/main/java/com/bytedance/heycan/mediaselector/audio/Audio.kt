package com.bytedance.heycan.mediaselector.audio

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.heycan.util.media.AudioUtil
import java.io.File

/**
 * One audio in the selector: a MediaStore row, an imported file or one extracted from a video.
 * Two audios are equal when they have the same file path, so either can key the same map entry.
 */
class Audio() : Parcelable {
    var displayName: String = ""
    var audioName: String = ""
    var filePath: String = ""
    var mimeType: String = ""
    /** Milliseconds. */
    var duration: Long = 0
    var addedTime: Long = 0
    /** The video an extracted audio came from. */
    var videoPath: String? = null
    /** False while the audio is already waiting to be imported by the caller. */
    var canImport: Boolean = true
    var fromMediaStore: Boolean = false

    /** The duration as "mm:ss", e.g. 61500 ms gives "01:01". */
    val durationFormatted: String
        get() {
            val seconds = duration / 1000
            return String.format("%02d:%02d", seconds / 60, seconds % 60)
        }

    constructor(parcel: Parcel) : this() {
        displayName = parcel.readString() ?: ""
        audioName = parcel.readString() ?: ""
        filePath = parcel.readString() ?: ""
        mimeType = parcel.readString() ?: ""
        duration = parcel.readLong()
        addedTime = parcel.readLong()
        videoPath = parcel.readString()
        canImport = parcel.readByte() != 0.toByte()
        fromMediaStore = parcel.readByte() != 0.toByte()
    }

    /** Same content: equal size and duration, and the same MD5 of the bytes. */
    fun compare(other: Audio): Boolean {
        val file = File(filePath)
        val otherFile = File(other.filePath)
        if (file.length() != otherFile.length() || duration != other.duration) return false
        val md5 = AudioUtil.getMd5(file)
        return md5 != null && md5 == AudioUtil.getMd5(otherFile)
    }

    /** Deletes the audio's file. */
    fun delete(): Boolean = File(filePath).delete()

    override fun equals(other: Any?): Boolean = other is Audio && other.filePath == filePath

    override fun hashCode(): Int = filePath.hashCode()

    override fun toString(): String = filePath

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        dest.writeString(audioName)
        dest.writeString(filePath)
        dest.writeString(mimeType)
        dest.writeLong(duration)
        dest.writeLong(addedTime)
        dest.writeString(videoPath)
        dest.writeByte(if (canImport) 1 else 0)
        dest.writeByte(if (fromMediaStore) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(parcel: Parcel): Audio = Audio(parcel)
            override fun newArray(size: Int): Array<Audio?> = arrayOfNulls(size)
        }
    }
}
