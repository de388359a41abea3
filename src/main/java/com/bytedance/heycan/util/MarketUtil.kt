package com.bytedance.heycan.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object MarketUtil {

    fun openAppMarket(context: Context, pkg: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Returns false when no activity can open the market link or the start fails. NEW_TASK
        // lets a non-Activity context start it.
        return runCatching {
            context.startActivity(intent)
        }.isSuccess
    }
}
