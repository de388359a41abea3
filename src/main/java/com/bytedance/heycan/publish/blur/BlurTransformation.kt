/*
 * Blurs the image by averaging each pixel with its neighbours within the radius. It works first
 * along rows into a scratch array, then along columns back into the pixel array, and copies the
 * result into a pooled bitmap of the source size. The cache key, equals and hashCode all come from
 * the class id plus the radius, so Glide reuses a cached result only for the same radius.
 */
package com.bytedance.heycan.publish.blur

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * The publish list's blurred backdrop: a box blur of the given radius, two passes (horizontal,
 * then vertical).
 */
class BlurTransformation(private val radius: Float) : BitmapTransformation() {

    companion object {
        private const val ID = "com.bytedance.heycan.publish.blur.BlurTransformation"

        /** Averages each line of [len] pixels over [i - r, i + r]; pixels are [step] apart, lines [lineStep]. */
        private fun blur(input: IntArray, output: IntArray, len: Int, count: Int, r: Int, step: Int, lineStep: Int) {
            for (line in 0 until count) {
                val base = line * lineStep
                for (i in 0 until len) {
                    var a = 0
                    var red = 0
                    var g = 0
                    var b = 0
                    var n = 0
                    // The window is clamped at the edges, so with r = 2 the first pixel averages 3
                    // pixels, indexes 0 to 2, and n counts them.
                    for (k in maxOf(0, i - r)..minOf(len - 1, i + r)) {
                        val c = input[base + k * step]
                        // ushr keeps alpha positive; shr would make any alpha above 127 negative.
                        a += c ushr 24
                        red += (c shr 16) and 0xff
                        g += (c shr 8) and 0xff
                        b += c and 0xff
                        n++
                    }
                    output[base + i * step] = ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
                }
            }
        }
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width
        val h = toTransform.height
        // The radius is rounded, with a floor of 1: e.g. 0.3 gives 1 and 2.6 gives 3.
        val r = maxOf(1, Math.round(radius))
        val pixels = IntArray(w * h)
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        blur(pixels, tmp, w, h, r, 1, w)
        // Column pass: len is the height and count is the width, so pixel k of column x sits at x
        // + k * w.
        blur(tmp, pixels, h, w, r, w, 1)
        val result = pool.get(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // E.g. radius 25f is keyed as the class id followed by "25.0".
        messageDigest.update((ID + radius).toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean = other is BlurTransformation && other.radius == radius

    override fun hashCode(): Int = (ID + radius).hashCode()
}
