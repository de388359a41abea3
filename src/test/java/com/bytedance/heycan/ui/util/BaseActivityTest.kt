/*
 * Checks what BaseActivity adds to a plain activity. It sets a translucent status bar, adds status
 * and navigation bar views and pads the content by the status height. It slides screens in when
 * they start or finish, and it passes permission answers and activity results to callbacks. Each
 * test opens a fresh activity through Robolectric's setup, so the activity has been created and
 * resumed.
 */
package com.bytedance.heycan.ui.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import com.bytedance.heycan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    private fun open(): BaseActivity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    @Test
    fun opensWithImmersiveBarsAndSlidesBetweenScreens() {
        val activity = open()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS != 0)
        assertNotNull(activity.window.decorView.findViewById<View>(R.id.status_bar_view))
        assertNotNull(activity.window.decorView.findViewById<View>(R.id.navigation_bar_view))
        // the content keeps clear of the status bar it now lies under
        assertEquals(activity.statusHeight(), activity.findViewById<View>(android.R.id.content)!!.paddingTop)

        activity.startActivity(Intent(activity, BaseActivity::class.java))
        // Starting enters from the right and finishing from the left; the shadow keeps only the
        // last pending transition, so each assertion directly follows its own call.
        assertEquals(R.anim.in_from_right, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        activity.finish()
        assertEquals(R.anim.in_from_left, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun permissionAnswerReachesTheCallback() {
        val activity = open()
        var answer: Int? = null
        // CAMERA is not granted, so the callback waits for an answer instead of running now.
        activity.requestPermission(Manifest.permission.CAMERA) { answer = it }
        assertNull(answer)
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        // The answer is fed back by hand under request code 10011, and the denied result reaches
        // the callback as its argument.
        activity.onRequestPermissionsResult(10011, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(PackageManager.PERMISSION_DENIED, answer)

        // one already granted is answered at once
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With the permission already granted, the callback runs inside requestPermission, before
        // it returns.
        activity.requestPermission(Manifest.permission.RECORD_AUDIO) { answer = it }
        assertEquals(PackageManager.PERMISSION_GRANTED, answer)
    }

    @Test
    fun activityResultReachesTheLaunchCallback() {
        val activity = open()
        var result: ActivityResult? = null
        // The callback is held until receiveResult hands the result back through the activity.
        activity.launchActivityForResult(Intent(Intent.ACTION_PICK)) { result = it }

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("picked", "cover.jpg"))
        assertEquals(Activity.RESULT_OK, result!!.resultCode)
        assertEquals("cover.jpg", result!!.data!!.getStringExtra("picked"))
    }
}
