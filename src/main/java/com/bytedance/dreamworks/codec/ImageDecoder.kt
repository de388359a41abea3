/*
 * Passes an IImageDecoder implementation to native code through a JNI call.
 */
package com.bytedance.dreamworks.codec

import kotlin.jvm.JvmStatic

object ImageDecoder {

    fun setImageDecoder(imageDecoder: IImageDecoder) {
        nativeSetImageDecoder(imageDecoder)
    }

    @JvmStatic
    private external fun nativeSetImageDecoder(imageDecoder: IImageDecoder)

}
