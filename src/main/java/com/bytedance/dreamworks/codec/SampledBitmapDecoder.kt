/*
 * Decodes an image file into a downsampled Bitmap and turns it upright using its EXIF rotation. It
 * first reads only the bounds, derives inSampleSize from them against a 4096 limit, and then
 * decodes the pixels. Next it rotates into a new bitmap and recycles the unrotated one. An
 * OutOfMemoryError at any point is logged and returned as null.
 */
package com.bytedance.dreamworks.codec

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.bytedance.dreamworks.api.Dreamworks
import com.bytedance.heycan.logging.LogFacade
import com.bytedance.heycan.util.media.ExifUtils
import kotlin.math.roundToInt

class SampledBitmapDecoder : IImageDecoder {

    override fun decodeToBitmap(path: String): Bitmap? {
        return try {
            var bitmap: Bitmap? = null
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, no pixel memory is allocated and only outWidth and
            // outHeight are filled, which calculateInSampleSize then reads.
            BitmapFactory.decodeFile(path, options)

            options.inSampleSize = calculateInSampleSize(options, 4096, 4096)
            options.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeFile(path, options)

            val rotation = ExifUtils.getRotationDegrees(Dreamworks.application, path)
            // an image that failed to decode is returned as null instead of being rotated
            if (rotation != 0 && bitmap != null) {
                val origin = bitmap
                bitmap = rotateBitmap(bitmap, rotation)
                // The source is recycled only after the rotated copy has been created from it.
                origin.recycle()
            }
            bitmap
        } catch (e: OutOfMemoryError) {
            LogFacade.error("ImageDecoder", "decodeToBuffer", e)
            null
        }
    }

    private fun rotateBitmap(bitmap: Bitmap, angle: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        // With filter set to true the pixels are smoothed while resampling, and for 90 or 270
        // degrees the output width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        maxWidth: Int,
        maxHeight: Int
    ): Int {
        var inSampleSize = 1
        val originHeight = options.outHeight
        val originWidth = options.outWidth
        // An image within 4096 in both dimensions keeps a sample size of 1.
        if (originHeight > maxHeight || originWidth > maxWidth) {
            val perWidth = (originWidth.toFloat() / maxWidth).roundToInt()
            val perHeight = (originHeight.toFloat() / maxHeight).roundToInt()
            // For example, with 10000x3000, 10000/4096 ≈ 2.44 rounds to 2 and 3000/4096 rounds to
            // 1, so the sample size is 2 and the result is about 5000x1500.
            inSampleSize = Math.max(perWidth, perHeight)
        }
        return inSampleSize
    }

    companion object

}
