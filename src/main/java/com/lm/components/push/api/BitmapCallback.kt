/*
 * Callback receiving a decoded bitmap, or null when loading produced none.
 */
package com.lm.components.push.api

import android.graphics.Bitmap

interface BitmapCallback {
    fun onBitmapLoaded(bitmap: Bitmap?)
}
