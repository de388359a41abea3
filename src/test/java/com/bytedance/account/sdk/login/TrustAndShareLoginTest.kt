/*
 * Checks which login page opens depending on what the PassportServer stub knows: an account this
 * device used before, a session shared under another app's package, or neither. setUp configures a
 * login order of "safeEnv" then "share" and registers an event recorder. Each test seeds the
 * server, opens the login through LoginTestHost.startLogin, checks the fragment shown and, where
 * there is one, taps its one-tap button. tearDown removes the recorder and clears the appRegistry
 * that the third test sets on the shared LoginManager.
 */
package com.bytedance.account.sdk.login

import android.view.View
import android.widget.TextView
import com.bytedance.account.sdk.login.model.AppRegistry
import com.bytedance.account.sdk.login.ui.fragment.NormalOneLoginFragment
import com.bytedance.account.sdk.login.ui.fragment.OneLoginFragment
import com.bytedance.account.sdk.login.ui.fragment.SmsLoginFragment
import com.bytedance.heycan.R
import com.bytedance.sdk.account.impl.AccountApiProvider
import com.bytedance.sdk.account.impl.PassportServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrustAndShareLoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val recorder = LoginTestHost.Recorder()

    @Before
    fun setUp() {
        LoginTestHost.configure(app, LoginTestHost.loginOrder("safeEnv", "share"))
        LoginManager.getInstance().addLoginListener(recorder)
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().removeLoginListener(recorder)
        LoginManager.getInstance().appRegistry = null
    }

    @Test
    fun theDevicesLastAccountLogsInAgainInOneTap() {
        val server = PassportServer.get()
        // Signing in by SMS and then logging out leaves the server with a remembered account for
        // this device but no current session.
        server.sendCode("13100131000", 24)
        server.smsLogin("13100131000", server.lastCode("13100131000"))
        // The nickname is captured before logout so it can be compared with what the page shows.
        val name = server.current().name
        server.logout()

        val host = LoginTestHost.startLogin(app)
        assertTrue(LoginTestHost.page(host) is OneLoginFragment)
        // The one-tap page shows the remembered account's name in tv_nickname.
        assertEquals(name, LoginTestHost.page(host).requireView().findViewById<TextView>(R.id.tv_nickname)!!.text.toString())
        LoginTestHost.page(host).requireView().findViewById<View>(R.id.btn_one_login)!!.performClick()
        LoginTestHost.idle()

        assertEquals("13100131000", AccountApiProvider.getInstance().mobile)
        assertEquals(listOf("start", "success", "finish:true"), recorder.events)
    }

    @Test
    fun anotherSignedInAppsSharedSessionLogsInInOneTap() {
        // Shares a session for this mobile under the default app's package name, which is what the
        // "share" step can pick up.
        PassportServer.get().shareSession(AppRegistry.DEFAULT_APP.packageName, "13300133000")
        // The expected nickname comes from the server's own record for that mobile.
        val name = PassportServer.get().findByMobile("13300133000").name

        val host = LoginTestHost.startLogin(app)
        assertTrue(LoginTestHost.page(host) is NormalOneLoginFragment)
        assertEquals(name, LoginTestHost.page(host).requireView().findViewById<TextView>(R.id.tv_nickname)!!.text.toString())
        LoginTestHost.page(host).requireView().findViewById<View>(R.id.btn_one_login)!!.performClick()
        LoginTestHost.idle()

        assertEquals("13300133000", AccountApiProvider.getInstance().mobile)
        assertEquals(listOf("start", "success", "finish:true"), recorder.events)
        // A successful one-tap login also finishes the host activity.
        assertTrue(host.isFinishing)
    }

    @Test
    fun withoutTrustedOrSharedSessionsLoginGoesOnToTheSmsPage() {
        // another app is registered for sharing, but it shares no session on this device
        LoginManager.getInstance().appRegistry = AppRegistry().apply { apps = listOf(AppRegistry.DEFAULT_APP) }
        val host = LoginTestHost.startLogin(app)
        // Idling lets the page move past the trust and share steps before the current fragment is
        // read.
        LoginTestHost.idle()
        assertTrue(LoginTestHost.page(host) is SmsLoginFragment)
        assertFalse(AccountApiProvider.getInstance().isLoggedIn)
        // Only "start" is recorded, so no success or finish event fired.
        assertEquals(listOf("start"), recorder.events)
    }
}
