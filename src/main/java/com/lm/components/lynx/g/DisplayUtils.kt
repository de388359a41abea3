/*
 * Converts between dp and px using the context's display metrics, and checks through the package
 * manager whether a package is installed.
 */
package com.lm.components.lynx.g

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.DisplayMetrics

object DisplayUtils {
    /**
     * 将dp值转换为px值，保证尺寸大小不变
     */
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, so 10dp at density 2.625 gives
        // 26.75, which becomes 26.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 将px值转换成dp 值，保证尺寸大小不变
     */
    fun pxToDp(context: Context, pxValue: Int): Int {
        // The scale is densityDpi over the default 160 dpi, and the result is truncated: at 420
        // dpi the scale is 2.625, so 27px gives 10.
        val scale = context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
        return (pxValue / scale).toInt()
    }

    /**
     * Returns false for a null context, for an empty package name, or when the lookup throws.
     */
    fun isPackageInstalled(context: Context?, platformPackageName: String) = context?.let {
        if (!TextUtils.isEmpty(platformPackageName) && !TextUtils.isEmpty(platformPackageName)) {
            try {
                it.packageManager.getPackageInfo(platformPackageName, PackageManager.GET_ACTIVITIES) != null
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }
    } ?: false
}
