package com.bytedance.heycan.ui.util

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps the last screen created, without holding it alive.
 */
object ActivityHelper {
    private var last: WeakReference<Activity>? = null

    fun onCreated(activity: Activity) {
        last = WeakReference(activity)
    }
}
