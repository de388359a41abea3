/*
 * Exercises the binding guide shown after a first login, using Robolectric activities against a
 * local passport server. setUp starts the server, signs a number in by SMS, and wires the account
 * dependencies so that routed deep links, toasts and report events land in lists the tests
 * inspect. The tests click the guide's buttons, feed each started activity's result back into the
 * guide with receiveResult, and check what it starts next. The login tests first run the SMS flow
 * on the login screen through signInOnTheLoginScreen.
 */
package com.bytedance.heycan.account.setting.guide

import com.bytedance.heycan.account.localServerNetwork
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.bytedance.account.sdk.login.LoginTestHost
import com.bytedance.account.sdk.login.thirdparty.DebouncedClickListener
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.edit.ProfileActivity
import com.bytedance.heycan.account.setting.bind.AppBindingActivity
import com.bytedance.sdk.account.impl.PassportServer
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VegaBindingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Uris handed to the deep-link router; the router returns true for each one.
     */
    private val routed = mutableListOf<Uri>()
    /**
     * Toast texts, appended under the list's own lock, as the report events are.
     */
    private val toasts = mutableListOf<String>()
    /**
     * Report events as (name, parameters) pairs; the tests compare whole pairs, so every parameter
     * must match.
     */
    private val reports = mutableListOf<Pair<String, Map<String, String?>>>()

    @Before
    fun setUp() {
        // Each test starts its own local server, and the account module's network is pointed at
        // its base URL below.
        val server = LocalServer.start()
        val passport = PassportServer.get()
        // Sends a code and logs in with the code the server recorded, so each test starts with a
        // signed-in account.
        passport.sendCode("13900139222", 24)
        passport.smsLogin("13900139222", passport.lastCode("13900139222"))
        AccountDependencies.init(app)
            .withNetwork(localServerNetwork(server.baseUrl()))
            .withDeeplinkRouter { _: Context, uri: Uri -> routed.add(uri); true }
            .withToast { _, text -> synchronized(toasts) { toasts.add(text) } }
            .withReporter { event, params -> synchronized(reports) { reports.add(event to params) } }
    }

    /**
     * Polls for up to ten seconds. Each round runs 20 ms of main-looper work, returns the first
     * activity the given one has started, then sleeps 10 ms so background work can post back. It
     * throws AssertionError if nothing starts in time. It is used where the start follows
     * asynchronous work.
     */
    private fun nextStarted(activity: Activity): Intent {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("nothing started")
    }

    @Test
    fun bindingVideocutAfterTheFirstLoginGoesOnToTheProfile() {
        // setup() runs create, start and resume, so the button exists before the click.
        val guide = Robolectric.buildActivity(VegaBindingActivity::class.java).setup().get()
        guide.findViewById<View>(R.id.btn_bind)!!.performClick()

        // the videocut app is asked through its deep link and answers with a ticket
        val oauth = nextStarted(guide)
        // The bind click starts AppBindingActivity, which goes out to the other app through a deep
        // link.
        assertEquals(AppBindingActivity::class.java.name, oauth.component!!.className)
        val binding = Robolectric.buildActivity(AppBindingActivity::class.java, oauth).setup()
        // single() also fails unless exactly one link was routed.
        assertEquals("videocut", routed.single().scheme)
        // A new intent carrying a ticket and an app id stands in for the other app's answer. The
        // nano-time suffix gives each run a fresh ticket.
        binding.newIntent(Intent().putExtra("ticket", "ticket-" + System.nanoTime()).putExtra("appid", "1775"))
        // Hands the binding screen's result code and data back to the guide as the answer to its
        // request, and the guide goes on from there.
        shadowOf(guide).receiveResult(oauth, shadowOf(binding.get()).resultCode, shadowOf(binding.get()).resultIntent)

        val profile = nextStarted(guide)
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertTrue(profile.getBooleanExtra("close", false))
        // Exactly one toast, the bind-success text, is expected; any extra or failure toast breaks
        // the equality.
        assertEquals(listOf(app.getString(R.string.bind_success)), toasts)
        assertTrue(reports.contains("bind_button_click" to mapOf("bind_app" to "videocut", "from_page" to "first_sign_in")))

        // Even when the profile is cancelled, the guide finishes with RESULT_OK.
        shadowOf(guide).receiveResult(profile, Activity.RESULT_CANCELED, null)
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
    }

    @Test
    fun theFirstLoginOpensTheGuideAndSkippingGoesOnToTheProfile() {
        // a page asks for a login; a new user signs in with an SMS code on the login screen
        LoginTestHost.configure(app, LoginTestHost.loginOrder())
        // A bare BaseActivity acts as the page that asks for the login.
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        var loggedIn = false
        // The success callback only sets loggedIn; it is checked both while the guide is open and
        // after it closes.
        AccountDelegate.login(home, "test", "home", { loggedIn = true }, {})
        signInOnTheLoginScreen(shadowOf(home).nextStartedActivity)

        val guideIntent = shadowOf(home).nextStartedActivity
        assertEquals(VegaBindingActivity::class.java.name, guideIntent.component!!.className)
        // The success callback has not run yet while the guide is showing.
        assertFalse(loggedIn)
        val guide = Robolectric.buildActivity(VegaBindingActivity::class.java, guideIntent).setup().get()
        guide.findViewById<View>(R.id.tv_skip)!!.performClick()
        val profile = shadowOf(guide).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertTrue(profile.getBooleanExtra("close", false))
        // Skipping routes no deep link at all.
        assertTrue(routed.isEmpty())
        shadowOf(guide).receiveResult(profile, Activity.RESULT_OK, null)
        assertTrue(guide.isFinishing)
        // The callback runs only once the guide's result reaches the home page.
        shadowOf(home).receiveResult(guideIntent, shadowOf(guide).resultCode, null)
        assertTrue(loggedIn)
    }

    @Test
    fun theFirstLoginAskedWithoutAScreenSucceedsWithoutTheGuide() {
        // a deep link asks for a login with the application as its context
        LoginTestHost.configure(app, LoginTestHost.loginOrder())
        var loggedIn = false
        // With the application as the context, there is no activity that could receive the guide's
        // result.
        AccountDelegate.login(app, "test", "home", { loggedIn = true }, {})
        signInOnTheLoginScreen(shadowOf(app).nextStartedActivity)

        assertTrue(AccountDelegate.hasBindAccount())
        assertTrue(loggedIn)
        // Nothing further is started on the application after the sign-in.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    /** A new user signs in with an SMS code on the login screen the intent opens. */
    private fun signInOnTheLoginScreen(loginIntent: Intent) {
        // Builds the login screen from the intent that the login call started.
        val login = Robolectric.buildActivity(XAccountHostActivity::class.java, loginIntent).setup().get()
        // The number is 139 followed by the last eight digits of the nano time, zero-padded, so
        // each sign-in uses a new user. For example, 1234567890123 gives 13967890123.
        val mobile = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        login.findViewById<EditText>(R.id.et_mobile)!!.setText(mobile)
        // the login screen's click debounce is process-wide: a click whose reset an earlier test's looper dropped would block this one
        DebouncedClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        // Requesting the code is asynchronous; a second of main-looper time lets the code page
        // fill the container.
        login.findViewById<View>(R.id.btn_get_sms)!!.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The code input's first child EditText receives the code that the server last sent to
        // this number.
        val codePage = login.supportFragmentManager.findFragmentById(R.id.fl_container)!!
        (codePage.requireView().findViewById<CodeInputLayout>(R.id.sms_code_input_layout)!!.getChildAt(0) as EditText)
            .setText(PassportServer.get().lastCode(mobile))
        // A second idle lets the sign-in finish and the next activity be started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }
}
