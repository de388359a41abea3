package com.lemon.upgrade.storage

import android.content.Context
import android.net.ConnectivityManager

object DownloadUtils {

    /**
     * Base of the version-check endpoint, without a query; the start command and the tests point
     * it at the server stand-in.
     */
    var checkVersionUrl = "https://upgrade.example/check_version/v6/"

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun createUrlBuilder(): StringBuilder = StringBuilder(checkVersionUrl)

    /**
     * Percent done, 0 while the total is unknown.
     */
    fun calculateProgress(cur: Long, total: Long): Int =
        if (total <= 0) 0 else (cur * 100 / total).toInt()
}
