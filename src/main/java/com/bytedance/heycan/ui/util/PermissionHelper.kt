package com.bytedance.heycan.ui.util

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for one runtime permission and reports whether it is granted. A BaseActivity reports the
 * user's answer; any other activity gets the request and the state at the time of the call.
 */
object PermissionHelper {

    fun from(activity: Activity, permission: String, onFinished: (Boolean) -> Unit) {
        if (activity is BaseActivity) {
            activity.requestPermission(permission) {
                onFinished(it == PackageManager.PERMISSION_GRANTED)
            }
            return
        }
        val granted = ContextCompat.checkSelfPermission(activity, permission) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_CODE)
        }
        onFinished(granted)
    }

    fun request(activity: Activity, permission: String) {
        from(activity, permission) { }
    }

    private const val REQUEST_CODE = 10012
}
