package com.bytedance.dreamworks.api

import android.graphics.SurfaceTexture
import android.util.Size

/**
 * Contract for a video decoder that decodes into a GL texture id, reports the frame Size from
 * prepare, and passes a SurfaceTexture to the extract callback.
 */
interface IVideoDecoder {
    fun prepare(path: String, textureId: Int, onSuccess: () -> Unit): Size
    fun setOnExtractCallback(callback: ((SurfaceTexture) -> Unit)?)
    @Throws(InterruptedException::class)
    fun decodeFrame(relativeTimeInMills: Int, relative: Boolean)
    fun active()
    fun suspend()
    fun release()
}
