/*
 * Drives the third-party login flow end to end under Robolectric. setUp writes a page config with
 * no one-key login and one third-party platform, passes it to LoginTestHost.configure, and
 * registers a listener that records login events. Each test starts a login, builds every activity
 * from the intent the previous step started, clicks through its views, and idles the host between
 * steps so queued work runs. The first test follows an account with no mobile through the SMS bind
 * page; the second checks how the icon row overflows into a dialog. tearDown removes the listener
 * and clears the LoginManager config so nothing carries into the next test.
 */
package com.bytedance.account.sdk.login

import android.view.View
import android.widget.EditText
import com.bytedance.account.sdk.login.config.LoginPageConfig
import com.bytedance.account.sdk.login.entry.DouyinEntryActivity
import com.bytedance.account.sdk.login.model.AuthRequest
import com.bytedance.account.sdk.login.model.ConfigBundle
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.bindmobile.BindMobileSmsFragment
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout
import com.bytedance.account.sdk.login.ui.widget.ThirdPartyLoginIconLayout
import com.bytedance.heycan.R
import com.bytedance.sdk.account.impl.AccountApiProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Collects login events as strings; the tests compare the whole list, so both the order and
     * the count of events matter.
     */
    private val recorder = LoginTestHost.Recorder()
    /**
     * File returned by configure; codeSentTo reads from it the SMS code sent to a number, so it is
     * only usable after the SMS request has run.
     */
    private lateinit var outbox: File

    @Before
    fun setUp() {
        // With an empty oneKeyLogin list and a single third-party entry, the first test expects
        // the only platform icon at child index 0.
        val config = JSONObject().put("pageContent", JSONObject().put("login", JSONObject().put("common",
            JSONObject().put("oneKeyLogin", JSONArray()).put("thirdParties", JSONArray().put("aweme")))))
        outbox = LoginTestHost.configure(app, config.toString())
        // LoginManager is a process-wide singleton, so the listener added here has to be removed
        // in tearDown or it would keep recording in later tests.
        LoginManager.getInstance().addLoginListener(recorder)
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().removeLoginListener(recorder)
        // Clears the config that setUp and setLoginConfig install, so one test's platform list
        // does not leak into the next.
        LoginManager.getInstance().config = null
    }

    /**
     * Returns whichever fragment currently fills fl_container; the !! fails the test at once if no
     * page is attached.
     */
    private fun page(host: XAccountHostActivity) = host.supportFragmentManager.findFragmentById(R.id.fl_container)!!

    @Test
    fun aDouyinAccountWithoutMobileBindsOneAndIsLoggedIn() {
        LoginManager.getInstance().startLogin(AuthRequest.Builder().setSource("test").build())
        // startLogin only records a started intent, so the test builds the host activity from it
        // and setup() runs it through to resumed.
        val login = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        login.findViewById<ThirdPartyLoginIconLayout>(R.id.third_party_login_icon_layout)!!.getChildAt(0).performClick()

        // the platform app answers through the entry activity
        val answer = shadowOf(app).nextStartedActivity
        assertEquals(DouyinEntryActivity::class.java.name, answer.component!!.className)
        // Running the entry activity's lifecycle and then idling lets its result travel back into
        // the login flow before the next intent is read.
        Robolectric.buildActivity(DouyinEntryActivity::class.java, answer).setup()
        LoginTestHost.idle()

        // its account has no mobile yet, so the bind flow opens on the SMS bind page
        val bindIntent = shadowOf(app).nextStartedActivity
        // getIntExtra falls back to 0 when the extra is missing, so an intent without a flow type
        // fails this check.
        assertEquals(2, bindIntent.getIntExtra("account_flow_type", 0))
        val bind = Robolectric.buildActivity(XAccountHostActivity::class.java, bindIntent).setup().get()
        LoginTestHost.idle()
        assertTrue(page(bind) is BindMobileSmsFragment)
        page(bind).requireView().findViewById<EditText>(R.id.et_mobile)!!.setText("13200132000")
        page(bind).requireView().findViewById<View>(R.id.btn_get_sms)!!.performClick()
        // Idling here lets the code request finish, so the code is already in the outbox when
        // codeSentTo reads it.
        LoginTestHost.idle()
        val cells = page(bind).requireView().findViewById<CodeInputLayout>(R.id.sms_code_input_layout)!!
        (cells.getChildAt(0) as EditText).setText(LoginTestHost.codeSentTo(outbox, "13200132000"))
        LoginTestHost.idle()

        assertEquals("13200132000", AccountApiProvider.getInstance().mobile)
        // Both hosts finish: the bind page's and the original login page's.
        assertTrue(bind.isFinishing)
        assertTrue(login.isFinishing)
        assertEquals(listOf("start", "success", "finish:true"), recorder.events)
    }

    @Test
    fun theMoreLoginsDialogOffersThePlatformsBeyondTheFirstTwo() {
        val config = JSONObject().put("pageContent", JSONObject().put("login", JSONObject().put("common",
            JSONObject().put("oneKeyLogin", JSONArray()).put("thirdParties",
                JSONArray(listOf("aweme", "toutiao", "weixin", "qzone_sns", "sina_weibo", "github"))))))
        // Replaces the config from setUp with six platforms, so the row has more entries than it
        // shows.
        LoginManager.getInstance().setLoginConfig(LoginPageConfig.parse(app, config.toString()))
        // The bind config's name is what later appears as the target_platform_app_id extra on the
        // bind intent.
        LoginManager.getInstance().config.bind = ConfigBundle.BindConfig().apply { name = "weixin-app"; title = "weixin-app" }
        LoginManager.getInstance().startLogin(AuthRequest.Builder().setSource("test").build())
        val login = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        val icons = login.findViewById<ThirdPartyLoginIconLayout>(R.id.third_party_login_icon_layout)!!
        // Only the first two platforms get icons; the third child is the overflow icon, tagged
        // more_icon.
        assertEquals(listOf("aweme", "toutiao", "more_icon"), (0 until icons.childCount).map { icons.getChildAt(it).tag })

        icons.getChildAt(2).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Platforms in the dialog are found by their tag, the same key used in the config list.
        dialog.window!!.decorView.findViewWithTag<View>("weixin").performClick()
        LoginTestHost.idle()

        // the weixin account is new here, so the bind-login flow starts for it
        val bindIntent = shadowOf(app).nextStartedActivity
        assertEquals(2, bindIntent.getIntExtra("account_flow_type", 0))
        // getBooleanExtra defaults to false, so this passes only when the bind intent sets the
        // flag.
        assertTrue(bindIntent.getBooleanExtra("is_bind_Login", false))
        assertEquals("weixin-app", bindIntent.getStringExtra("target_platform_app_id"))
    }
}
