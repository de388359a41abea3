/*
 * Gives the display width in pixels from the context's resources.
 */
package com.bytedance.heycan.util

import android.content.Context

object DisplayUtil {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
