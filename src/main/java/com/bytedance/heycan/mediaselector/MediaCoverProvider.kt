/*
 * Supplies a media item's cover drawable by index, with an optional thumbnail rect, through a
 * callback.
 */
package com.bytedance.heycan.mediaselector

import android.graphics.Rect
import android.graphics.drawable.Drawable

interface MediaCoverProvider {
    fun getMediaCover(index: Int, needThumbRect: Boolean = false, callback: (Drawable?, Rect?) -> Unit)
}
