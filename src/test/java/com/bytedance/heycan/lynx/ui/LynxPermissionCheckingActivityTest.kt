/*
 * Starts LynxPermissionCheckingActivity with a permission, a target component and a type extra,
 * and checks its two outcomes. If the permission is granted, it starts the component, passes the
 * extras on and finishes. If the permission request is denied, it shows the permission dialog
 * registered through LynxConfig instead and finishes without starting the component.
 */
package com.bytedance.heycan.lynx.ui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.bytedance.heycan.lynx.bridge.LynxConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LynxPermissionCheckingActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The permission dialog callback fills this list, and JUnit makes a new instance for each
     * test, so each test starts with it empty.
     */
    private val asked = mutableListOf<String>()

    private fun intent() = Intent(app, LynxPermissionCheckingActivity::class.java)
        .putExtra("permission_key", Manifest.permission.READ_EXTERNAL_STORAGE)
        .putExtra("component", ComponentName(app, Activity::class.java))
        .putExtra("type", 2)

    init {
        // The dialog callback only records which permission it was shown for, so a test can tell
        // whether the dialog appeared.
        LynxConfig.init(app).withPermissionDialog { permission, _, _ -> asked += permission }
    }

    @Test
    fun aGrantedPermissionOpensTheComponentWithTheExtras() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(LynxPermissionCheckingActivity::class.java, intent()).setup().get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Activity::class.java.name, started.component!!.className)
        // The type extra of 2 set on the incoming intent arrives unchanged on the started one; 0
        // is only the fallback if it were missing.
        assertEquals(2, started.getIntExtra("type", 0))
        assertTrue(activity.isFinishing)
        assertTrue(asked.isEmpty())
    }

    @Test
    fun aDeniedPermissionShowsTheDialogInstead() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(LynxPermissionCheckingActivity::class.java, intent()).setup().get()
        // The denial is fed straight into onRequestPermissionsResult, with the request code the
        // activity is expected to use, rather than through a system dialog.
        activity.onRequestPermissionsResult(10011, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_DENIED))

        // only the system's permission request was started, not the component
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        // generateSequence drains every intent the activity started until the queue returns null,
        // so none can hide behind the first one.
        assertTrue(started.none { it.component?.className == Activity::class.java.name })
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked)
        assertTrue(activity.isFinishing)
    }
}
