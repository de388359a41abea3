/*
 * Robolectric tests for the user-agreement popup. Each test configures HomepageConfig with
 * callbacks that count ready runs and record upgrade-check scenes and routed urls. It then shows
 * the fragment in a fresh activity and clicks its buttons. setUp and tearDown both clear the
 * stored consent flag, so every test starts as a first launch. Agreeing must store consent, run
 * the ready callback once and check for an upgrade under "home_page", while the host activity
 * stays open; declining must finish the activity with nothing recorded.
 */
package com.bytedance.heycan.homepage

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.homepage.api.HomepageConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UserAgreementFragmentTest {
    private var readyRuns = 0
    private val upgradeChecks = mutableListOf<String>()
    private val opened = mutableListOf<String>()

    @Before
    fun setUp() {
        // The builder is rebuilt before every test so its lambdas write into this instance's
        // counters, which start empty because JUnit makes a new instance for each test.
        HomepageConfig.createBuilder(RuntimeEnvironment.getApplication())
            .withOnReadyCallback { readyRuns++ }
            .withCheckAppUpgrade { _, scene -> upgradeChecks.add(scene) }
            .withWebViewRouter { _, url -> opened.add(url) }
            .build()
        // Set after build so the popup always starts without consent, whatever an earlier run
        // stored.
        HomepageConfig.HomepagePreferences.hasUserAgreed = false
    }

    @After
    fun tearDown() {
        // consent outlives the test's Application; later tests start as a first launch, whose start
        // runs no deferred init
        HomepageConfig.HomepagePreferences.hasUserAgreed = false
    }

    private fun showPopup(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        UserAgreementFragment().showIn(activity)
        // Runs the pending main-thread work, such as the fragment transaction, so the popup's
        // views can be found.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return activity
    }

    @Test
    fun agreeingRecordsConsentAndRunsTheDeferredInit() {
        val activity = showPopup()
        activity.findViewById<View>(R.id.agreement_user_link)!!.performClick()
        // The user-agreement link goes through the configured web router with the fragment's own
        // url and nothing else.
        assertEquals(listOf(UserAgreementFragment.USER_AGREEMENT_URL), opened)

        // back does not close it: only a choice does
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.findViewById<View>(R.id.agreement_agree)!!.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        assertTrue(HomepageConfig.HomepagePreferences.hasUserAgreed)
        // Exactly one ready run shows that agreeing triggers the deferred init once, not once per
        // click or resume.
        assertEquals(1, readyRuns)
        assertEquals(listOf("home_page"), upgradeChecks)
        assertFalse(activity.isFinishing)
        // The popup's views are gone from the activity even though the activity itself was not
        // finished.
        assertEquals(null, activity.findViewById<View>(R.id.agreement_agree))
    }

    @Test
    fun decliningLeavesWithoutConsentOrInit() {
        val activity = showPopup()
        activity.findViewById<View>(R.id.agreement_decline)!!.performClick()

        // Declining finishes the host activity instead of only closing the popup.
        assertTrue(activity.isFinishing)
        assertFalse(HomepageConfig.HomepagePreferences.hasUserAgreed)
        assertEquals(0, readyRuns)
        assertTrue(upgradeChecks.isEmpty())
    }
}
