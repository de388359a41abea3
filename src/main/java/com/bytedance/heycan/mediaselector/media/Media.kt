/*
 * Base type for media items in the selector. Equality, hashing and toString use only path, so
 * items of either subclass that share a path are equal. It is Parcelable, and subclasses write
 * their own fields after the ones written here.
 */
package com.bytedance.heycan.mediaselector.media

import android.os.Parcel
import android.os.Parcelable
import com.bytedance.heycan.mediaselector.config.MediaType

abstract class Media(
    val path: String,
    val width: Int,
    val height: Int,
    val mimeType: String,
    var type: MediaType
) : Parcelable {
    private var hashCache = 0

    /**
     * Reads fields in the same order writeToParcel writes them, including the cached hash last,
     * and reads a missing string as empty.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        MediaType.valueOf(parcel.readString() ?: "")
    ) {
        hashCache = parcel.readInt()
    }

    override fun equals(other: Any?): Boolean {
        return other is Media && path == other.path
    }

    /**
     * Computes path's hash on first use and keeps it. Zero counts as not yet computed, and the
     * cached value is carried through the Parcel.
     */
    override fun hashCode(): Int {
        if (hashCache == 0) {
            hashCache = path.hashCode()
        }
        return hashCache
    }

    override fun toString(): String = path

    fun isGif() = mimeType == "image/gif"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeString(mimeType)
        // type is written as its string form and read back with MediaType.valueOf, so the two must
        // round-trip.
        dest.writeString(type.toString())
        dest.writeInt(hashCache)
    }
}
