package com.bytedance.lynx.tasm.ui.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/**
 * The image loading the template images go through: the host sets [instance], and the image
 * elements hand it each load with an optional bitmap filter and a callback for the result.
 */
object ImageLoader {

    @JvmField
    var instance: Loader? = null

    interface Loader {
        fun load(
            context: Context,
            cacheKey: String,
            src: String,
            width: Float,
            height: Float,
            filter: BitmapFilter?,
            callback: LoadCallback
        )
    }

    /**
     * Gets the drawable, or null and the error.
     */
    interface LoadCallback {
        fun onLoaded(drawable: Drawable?, error: Throwable?)
    }

    interface BitmapFilter {
        fun apply(bitmap: Bitmap): Bitmap
    }
}
