/*
 * Image UI element that flattens each loaded bitmap onto an opaque white background. It does this
 * by returning one shared, stateless filter object from createBitmapFilter.
 */
package com.lm.components.lynx.view.lossimage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.bytedance.lynx.tasm.ui.imageloader.UIImage
import com.bytedance.lynx.tasm.ui.imageloader.ImageLoader
import com.zenlafen.tasm.behavior.LynxContext

class UILossImage(context: LynxContext) : UIImage(context) {

    // Draws the source onto a white, alpha-less RGB_565 bitmap.
    private object WhiteBackground : ImageLoader.BitmapFilter {
        override fun apply(source: Bitmap): Bitmap {
            // RGB_565 has no alpha channel, so transparent source pixels show the white fill. The
            // result is a new bitmap, and the source is only read.
            val bitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(source, 0f, 0f, null)
            return bitmap
        }
    }

    override fun createBitmapFilter(): ImageLoader.BitmapFilter? {
        // Returns the same object instance on every call.
        return WhiteBackground
    }
}
