/*
 * Contract for turning an image file path into a Bitmap, with null allowed as the result.
 */
package com.bytedance.dreamworks.codec

import android.graphics.Bitmap

interface IImageDecoder {

    fun decodeToBitmap(path: String): Bitmap?

}
