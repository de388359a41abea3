package com.bytedance.heycan.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * The state of the active network, for reports and the web and template bridges.
 */
object DeviceInfoUtil {

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivityManager?.activeNetworkInfo?.isConnected ?: false
    }

    /**
     * "wifi", "4g" for a mobile network, or "" with none.
     */
    fun getNetType(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = connectivityManager?.activeNetworkInfo
        if (info == null || !info.isConnected) return ""
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "4g"
            else -> ""
        }
    }

    fun getNetworkType(context: Context): String = getNetType(context)

    fun getNetworkState(context: Context): String? = getNetType(context)
}
