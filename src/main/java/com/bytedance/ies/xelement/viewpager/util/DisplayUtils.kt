/*
 * Converts dp and rpx lengths to whole pixels from the display metrics, and turns color strings
 * into ARGB integers.
 */
package com.bytedance.ies.xelement.viewpager.util

import android.content.Context
import android.graphics.Color

object DisplayUtils {
  fun dpToPx(context: Context, dp: Float): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5, which becomes 28.
    return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
  }

  fun rpxToPx(context: Context, rpx: Float): Int {
    // 750 rpx spans the screen width: with widthPixels 1080, 375 rpx gives 375 * 1080 / 750 = 540.
    return (rpx * context.resources.displayMetrics.widthPixels / 750).toInt()
  }

  fun getScreenWidth(context: Context): Int {
    return context.resources.displayMetrics.widthPixels
  }

  // Longer strings carry the alpha byte last; rotate it to the front.
  fun String.toARGB(): Int {
    val rgbColor = Color.parseColor(this)
    return if (this.length <= 7) {
      rgbColor
    } else {
      // For "#11223344", parseColor gives 0x11223344. Shifting left 24 gives 0x44000000, shifting
      // right 8 gives 0x00112233, and combining them gives 0x44112233.
      rgbColor shl 24 or (rgbColor ushr 8)
    }
  }
}
