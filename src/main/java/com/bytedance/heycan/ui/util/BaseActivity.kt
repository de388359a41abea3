/*
 * Base activity that sets up edge-to-edge bars, slide transitions and callback-style permission
 * and activity-result requests.
 */
package com.bytedance.heycan.ui.util

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bytedance.heycan.R

open class BaseActivity : AppCompatActivity() {

    /**
     * 是否开启转场动画
     */
    protected open fun enableTransitionAnimation(): Boolean {
        return true
    }

    /**
     * Whether a swipe from the edge may close this screen; screens that must not close so say no.
     */
    open fun isSwipeBackEnabled(): Boolean = true

    /**
     * This single slot holds only the most recent request's callback, and a new request replaces
     * it.
     */
    private var permissionCallback: ((Int) -> Unit)? = null
    var activityResultCallback: ((ActivityResult) -> Unit)? = null

    /**
     * The launcher is registered while the object is constructed, which is before the activity
     * starts, as registerForActivityResult requires.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            activityResultCallback?.invoke(it)
        }

    /**
     * initImmersiveCompact must run first, because it creates the bar views and the height
     * LiveData that the fit and color calls use. setLightStatusBar overwrites systemUiVisibility,
     * so it must come before setLightNavigationBar, which only ORs in its flag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initImmersiveCompact()
        fitStatusBar()
        fitNavigationBar()
        setLightStatusBar(true)
        setLightNavigationBar(true)
        setStatusBarColor(Color.TRANSPARENT)
        setNavigationBarColor(Color.TRANSPARENT)
    }

    /**
     * The slide-in animation is set after the launch, so it applies to this transition.
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        super.startActivity(intent, options)
        if (enableTransitionAnimation()) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        if (enableTransitionAnimation()) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        if (enableTransitionAnimation()) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        }
    }

    /**
     * The shared callback is overwritten, so if a second launch happens before the first result
     * arrives, the first result goes to the second callback.
     */
    fun launchActivityForResult(intent: Intent, callback: (ActivityResult) -> Unit) {
        activityResultCallback = callback
        activityResultLauncher.launch(intent)
    }


    /**
     * The reverse slide is used when leaving the screen.
     */
    override fun finish() {
        super.finish()
        if (enableTransitionAnimation()) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right)
        }
    }

    /**
     * If the permission is already granted, the callback runs at once and no system dialog
     * appears. Otherwise the answer arrives later through onRequestPermissionsResult, using
     * request code 10011.
     */
    fun requestPermission(permission: String, callback: (Int) -> Unit) {
        if (checkPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(PackageManager.PERMISSION_GRANTED)
            return
        }
        permissionCallback = callback
        requestPermissions(arrayOf(permission), 10011)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is reported, since each request asks for exactly one
        // permission.
        if (requestCode == 10011) {
            if (grantResults.isNotEmpty()) {
                permissionCallback?.invoke(grantResults[0])
            }
        }
    }

    private fun checkPermission(permission: String): Int {
        // Below M, permissions are granted at install time, so the check always reports granted
        // there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ContextCompat.checkSelfPermission(applicationContext, permission)
        else
            PackageManager.PERMISSION_GRANTED
    }

    companion object
}
