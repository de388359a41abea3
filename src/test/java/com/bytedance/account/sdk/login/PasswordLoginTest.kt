/*
 * Tests the password login page that opens from the SMS page's third-party icon. account() creates
 * a server account by SMS login, sets a password when one is given, and logs out. openPasswordPage
 * starts a login and taps the first icon. submit fills in the account and password, then clicks
 * login. The cases are a wrong then a right password, and an account with no password, which is
 * offered a reset flow.
 */
package com.bytedance.account.sdk.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bytedance.account.sdk.login.model.AuthRequest
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.fragment.PasswordLoginFragment
import com.bytedance.account.sdk.login.ui.widget.ThirdPartyLoginIconLayout
import com.bytedance.heycan.R
import com.bytedance.sdk.account.impl.AccountApiProvider
import com.bytedance.sdk.account.impl.PassportServer
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PasswordLoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val recorder = LoginTestHost.Recorder()

    @Before
    fun setUp() {
        // An empty oneKeyLogin and "password" as the only third party make the icon at index 0 the
        // password entry.
        val config = JSONObject().put("pageContent", JSONObject().put("login", JSONObject().put("common",
            JSONObject().put("oneKeyLogin", JSONArray()).put("thirdParties", JSONArray().put("password")))))
        LoginTestHost.configure(app, config.toString())
        LoginManager.getInstance().addLoginListener(recorder)
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().removeLoginListener(recorder)
    }

    /** An account made through the sign-in service: logged in by SMS once, with or without a password. */
    private fun account(mobile: String, password: String?) {
        val server = PassportServer.get()
        server.sendCode(mobile, 24)
        server.smsLogin(mobile, server.lastCode(mobile))
        if (password != null) {
            // changePassword runs while the SMS login's session is active, which is why it comes
            // before logout.
            server.changePassword(null, password, null)
        }
        server.logout()
    }

    private fun openPasswordPage(): XAccountHostActivity {
        LoginManager.getInstance().startLogin(AuthRequest.Builder().setSource("test").build())
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        // the password icon of the SMS page opens page 5
        host.findViewById<ThirdPartyLoginIconLayout>(R.id.third_party_login_icon_layout)!!.getChildAt(0).performClick()
        LoginTestHost.idle()
        assertTrue(host.supportFragmentManager.findFragmentById(R.id.fl_container) is PasswordLoginFragment)
        return host
    }

    private fun submit(host: XAccountHostActivity, account: String, password: String) {
        // The page is read again for each submit, since the host may have swapped fragments.
        val page = host.supportFragmentManager.findFragmentById(R.id.fl_container)!!.requireView()
        page.findViewById<EditText>(R.id.et_account)!!.setText(account)
        page.findViewById<EditText>(R.id.et_password)!!.setText(password)
        page.findViewById<View>(R.id.btn_password_login)!!.performClick()
        LoginTestHost.idle()
    }

    @Test
    fun passwordLogsInAndAWrongOneShowsItsError() {
        account("13900139000", "secret-1")
        val host = openPasswordPage()

        // A wrong password leaves the user signed out and the host open, with the server's message
        // in the error tip.
        submit(host, "13900139000", "secret-2")
        val page = host.supportFragmentManager.findFragmentById(R.id.fl_container)!!.requireView()
        assertEquals("wrong password", page.findViewById<TextView>(R.id.tv_error_tip)!!.text.toString())
        assertFalse(AccountApiProvider.getInstance().isLoggedIn)

        submit(host, "13900139000", "secret-1")
        assertTrue(AccountApiProvider.getInstance().isLoggedIn)
        // The error carries ERROR_WRONG_PASSWORD, and the second, right submit adds "success" and
        // "finish:true".
        assertEquals(listOf("start", "error:${PassportServer.ERROR_WRONG_PASSWORD}", "success", "finish:true"), recorder.events)
        assertTrue(host.isFinishing)
    }

    @Test
    fun anAccountWithoutPasswordIsOfferedAReset() {
        account("13700137000", null)
        val host = openPasswordPage()

        // This account has no password, so any typed password brings up a dialog instead of an
        // error tip.
        submit(host, "13700137000", "anything")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The positive item starts the reset.
        dialog.findViewById<TextView>(R.id.item_positive)!!.performClick()

        // the reset runs as its own flow (type 4) for the typed account
        val reset = shadowOf(app).nextStartedActivity
        assertEquals(XAccountHostActivity::class.java.name, reset.component!!.className)
        // The reset intent carries flow type 4 and the account exactly as typed.
        assertEquals(4, reset.getIntExtra("account_flow_type", 0))
        assertEquals("13700137000", reset.getStringExtra("account_text"))
    }
}
