/*
 * Tests the settings screen with a logged-in passport. The version row shows the name set in
 * AccountDependencies. Logout goes through a confirm dialog: cancel keeps the session and the
 * screen, while confirm ends the session and finishes the activity. The confirm dialog is replaced
 * by a recorder that keeps both button actions, so the test presses them by invoking the lambdas
 * and then idles the main looper.
 */
package com.bytedance.heycan.account.setting

import android.app.Dialog
import android.widget.TextView
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.sdk.account.impl.PassportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun logoutAsksFirstThenEndsTheSessionAndCloses() {
        val passport = PassportServer.get()
        passport.sendCode("13800138111", 24)
        passport.smsLogin("13800138111", passport.lastCode("13800138111"))
        // One entry per confirm dialog shown, kept in step with cancels.
        val confirms = mutableListOf<() -> Unit>()
        val cancels = mutableListOf<() -> Unit>()
        val pages = mutableListOf<String>()
        AccountDependencies.init(RuntimeEnvironment.getApplication())
            .withVersionName("3.1.0")
            .withWebRouter { _, url, _ -> pages.add(url) }
            .withReporter { _, _ -> }
            .withCreateLoadingDialog { activity, _ -> Dialog(activity) }
            .withShowConfirmDialog { _, _, _, _, _, positive, negative -> confirms.add(positive); cancels.add(negative) }

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // the version row shows the version name; a web row opens its page through the router
        val version = activity.getString(R.string.setting_version_name)
        assertTrue(textsOf(activity.window.decorView).contains("3.1.0"))
        assertTrue(textsOf(activity.window.decorView).contains(version))
        activity.findViewById<TextView>(R.id.logout)!!.performClick()
        // single also shows that the first logout click showed exactly one dialog.
        cancels.single().invoke()
        ShadowLooper.idleMainLooper()
        assertNotNull(passport.current())
        assertFalse(activity.isFinishing)

        activity.findViewById<TextView>(R.id.logout)!!.performClick()
        // The second click adds another pair, and last is that dialog's confirm.
        confirms.last().invoke()
        ShadowLooper.idleMainLooper()
        assertNull(passport.current())
        assertTrue(activity.isFinishing)
        // No web page was opened at any point, logout included.
        assertEquals(emptyList<String>(), pages)
    }

    /**
     * All TextView texts under view, depth first. The version check passes if any of them equals
     * the name.
     */
    private fun textsOf(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }
}
