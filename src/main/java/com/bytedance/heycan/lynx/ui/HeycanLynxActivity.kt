/*
 * Hosts a single HeycanLynxFragment built from the "args" Bundle, and passes itself to that
 * fragment as a bridge handler. The page can call app.disableNavBack to set navBackDisabled. While
 * that flag is set, the back key and finish() are both ignored, and only forceFinish closes the
 * screen. The activity also runs a one-at-a-time runtime permission request, keeping the caller's
 * callback until the result arrives.
 */
package com.bytedance.heycan.lynx.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.util.setStatusBarStyle
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.zenlafen.react.bridge.Callback
import org.json.JSONObject

class HeycanLynxActivity: BaseActivity() {

    /**
     * Set only by disableNavBack and cleared by forceFinish.
     */
    private var navBackDisabled: Boolean = false

    companion object {
        /**
         * Results carrying any other request code are ignored in onRequestPermissionsResult.
         */
        const val REQUEST_PERMISSION_CODE = 10011
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lynx)
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(
            R.id.lynxView,
            HeycanLynxFragment.create(
                intent.getBundleExtra("args"),
                autoLoad = true,
                bridgeHandlers = listOf(this)
            )
        ).commit()
        setStatusBarStyle(this)
    }

    @LynxBridgeMethod(name = "app.disableNavBack")
    fun disableNavBack(params: HashMap<String, Any>, callback: Callback) {
        // A missing "data" object leaves the flag unchanged, while a "data" object without "value"
        // sets it to false, because optBoolean defaults to false.
        val event = JSONObject(params)
        event.optJSONObject("data")?.also {
            navBackDisabled = it.optBoolean("value")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back press, so the default handling that would close the
        // activity never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && navBackDisabled) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        if (!navBackDisabled) {
            super.finish()
        }
    }

    fun forceFinish() {
        // The flag must be cleared before calling finish(), because the finish override drops the
        // call while navBackDisabled is true.
        navBackDisabled = false
        finish()
    }

    /**
     * Holds only the latest pending callback, so a second request made before the first result
     * arrives replaces the first callback.
     */
    private var permissionCallback: ((Int) -> Unit)? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PERMISSION_CODE -> {
                // An empty grantResults array is reported as denied.
                permissionCallback?.invoke(grantResults.firstOrNull() ?: PackageManager.PERMISSION_DENIED)
            }
        }
    }

    fun requestMediaPermission(
        permission: String,
        callback: (Int) -> Unit
    ) {
        // An already granted permission calls back at once, without a system request.
        if (checkPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(PackageManager.PERMISSION_GRANTED)
        } else {
            permissionCallback = callback
            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_PERMISSION_CODE)
        }
    }

    private fun checkPermission(permission: String): Int {
        return ContextCompat.checkSelfPermission(this, permission)
    }

}
