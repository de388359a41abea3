/*
 * Checks that a profile-tab intent delivered to a running home activity while logged out starts
 * exactly one login activity and leaves the profile tab checked. The consent flag is set before
 * the activity is built and reset afterwards.
 */
package com.bytedance.heycan.homepage

import android.widget.RadioButton
import com.bytedance.account.sdk.login.LoginTestHost
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.homepage.api.builder.HomeIntent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HomeTabIntentTest {

    @After
    fun tearDown() {
        // The flag is shared state, so it is cleared to keep later tests starting without consent.
        HomepageConfig.HomepagePreferences.hasUserAgreed = false
    }

    @Test
    fun theMeTabAskedForWhileLoggedOutStartsOneLogin() {
        val app = RuntimeEnvironment.getApplication()
        LoginTestHost.configure(app)
        HomepageConfig.HomepagePreferences.hasUserAgreed = true
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

        // the tab link's intent reaches the running home (singleTask)
        controller.newIntent(HomeIntent.builder(app).setTab(HomeIntent.Tab.PROFILE).build())
        // Draining the looper runs whatever the new intent posted before the started activities
        // are read.
        ShadowLooper.idleMainLooper()

        // generateSequence pulls started intents until nextStartedActivity returns null, so
        // counting matches catches a login that was started twice.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(1, started.count { it.component?.className == XAccountHostActivity::class.java.name })
        assertTrue(controller.get().findViewById<RadioButton>(R.id.tab_my)!!.isChecked)
    }
}
