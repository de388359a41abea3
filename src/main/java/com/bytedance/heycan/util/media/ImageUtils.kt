/*
 * Reads image dimensions and GIF length, and makes downscaled, EXIF-rotated copies of images.
 * resizeImage uses decodeBitmap twice: first to read only the bounds, then to decode pixels with a
 * power-of-two inSampleSize from calculateSampleSize. rotateAndScale then turns and scales that
 * bitmap to its exact final size before it is compressed to the destination file. MimeTypes
 * decides which input is a GIF and which is a MediaStore content URI.
 */
package com.bytedance.heycan.util.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Movie
import android.net.Uri
import android.os.Build
import android.util.Size

import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    /**
     * Returns 0x0 for a missing file. Only the bounds are decoded, so no pixel memory is
     * allocated.
     */
    fun getImageSize(path: String): Size {
        if (!File(path).exists()) {
            return Size(0, 0)
        }
        val orientation = ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var w = options.outWidth
        var h = options.outHeight
        // 判断图片旋转角度，如果角度是90或者270，int型的w与h互换
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            val temp = w
            w = h
            h = temp
        }
        return Size(w, h)
    }

    /**
     * Any path whose extension is not registered as image/gif gives 0. Otherwise this returns the
     * Movie duration in milliseconds.
     */
    fun getGifDuration(path: String): Long {
        if (!MimeTypes.isGif(path)) {
            return 0
        }

        return FileInputStream(path).use { Movie.decodeStream(it).duration().toLong() }
    }

    @Throws(IOException::class)
    fun resizeImage(context: Context, srcImage: String, dstImage: String, size: Int): Size {
        // 获取旋转角度
        val rotate = ExifUtils.getRotationDegrees(context, srcImage)

        // 获取图片原始尺寸
        val opts = BitmapFactory.Options()
        // This first pass only fills outWidth, outHeight and outMimeType, which the sizing and
        // format choice below rely on.
        opts.inJustDecodeBounds = true
        decodeBitmap(context, srcImage, opts)

        // 不放大原图
        var min = size
        // With no rotation and both sides under size, the target becomes the long side, so the
        // scale factor is 1. An 800x600 image with size 1080 gets min 800 and is written at
        // 800x600.
        if (rotate == 0 && opts.outWidth < size && opts.outHeight < size) {
            min = maxOf(opts.outWidth, opts.outHeight)
        }
        // A 4000x3000 image with min 1080 gets sample 4, decodes to about 1000x750, and is then
        // scaled by 1.08 to 1080x810.
        val sample = calculateSampleSize(opts.outWidth, opts.outHeight, min)
        // 读取图片内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, the decode keeps the colour space reported by the bounds pass.
            opts.inPreferredColorSpace = opts.outColorSpace
        }
        opts.inJustDecodeBounds = false
        opts.inSampleSize = sample
        // If the pixel decode fails, the sizes held in opts are returned and no file is written.
        val bitmapRaw: Bitmap = decodeBitmap(context, srcImage, opts) ?: return Size(opts.outWidth, opts.outHeight)
        val bitmap: Bitmap = rotateAndScale(bitmapRaw, rotate, min)
        val w = bitmap.width
        val h = bitmap.height
        val file = File(dstImage)
        if (!file.exists()) {
            file.createNewFile()
        }
        FileOutputStream(dstImage).use { os ->
            // 压缩输出文件
            if (srcImage.endsWith("jpg") || opts.outMimeType == "image/jpeg") {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, os)
            }
        }
        // These are the dimensions after rotation, as written to dstImage.
        return Size(w, h)
    }

    /**
     * The scale is taken from the long side before rotation. Rotating by a multiple of 90 keeps
     * the long side, so the output's long side equals size.
     */
    private fun rotateAndScale(bitmap: Bitmap, rotate: Int, size: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val scaleFactor: Float = size / maxOf(w, h).toFloat()
        val matrix = Matrix()
        matrix.postRotate(rotate.toFloat())
        matrix.postScale(scaleFactor, scaleFactor)
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
    }

    private fun calculateSampleSize(w: Int, h: Int, size: Int): Int {
        val max = maxOf(w, h)
        var sample = 1
        // 采样率按2的倍数增加，直到长边不超过目标尺寸
        while (max / sample > size) {
            sample = sample shl 1
        }
        return sample
    }

    @Throws(FileNotFoundException::class)
    private fun decodeBitmap(context: Context, path: String, option: BitmapFactory.Options): Bitmap? {
        if (MimeTypes.isMediaStoreUri(path)) {
            val uri = Uri.parse(path)
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            return inputStream.use { BitmapFactory.decodeStream(it, null, option) }
        } else {
            return BitmapFactory.decodeFile(path, option)
        }
    }
}
