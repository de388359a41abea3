/*
 * Video encoder contract whose prepare returns the input Surface for frames and may throw
 * IOException.
 */
package com.bytedance.dreamworks.api

import android.view.Surface
import java.io.IOException

interface IVideoEncoder {
    @Throws(IOException::class)
    fun prepare(filePath: String, frameRate: Int, frameWidth: Int, frameHeight: Int): Surface
    fun encodeFrame()
    fun flush()
}
