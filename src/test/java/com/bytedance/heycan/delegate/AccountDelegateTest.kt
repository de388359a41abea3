/*
 * Drives the account delegate through one sign-in and one sign-out against the passport test
 * server. It checks that a signed-out login opens the account host screen, and that the user id,
 * the token and the listener events follow the passport's session. The passport and the delegate
 * are shared across the process, so the test resets the passport first and removes its listener at
 * the end. Account changes reach the delegate only after the main looper is idled.
 */
package com.bytedance.heycan.delegate

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.sdk.account.api.a_2
import com.bytedance.sdk.account.api.b_2
import com.bytedance.sdk.account.impl.PassportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AccountDelegateTest {

    @Test
    fun loginOpensTheLoginScreenThenTheIdsFollowTheSession() {
        AppInfo.setApplication(RuntimeEnvironment.getApplication())
        val passport = PassportServer.get()
        passport.reset()
        val events = mutableListOf<Boolean>()
        // Records the boolean each event carries, so the list shows the order of the changes the
        // delegate reports.
        val listener = object : b_2 { override fun a(event: a_2) { events.add(event.a) } }
        AccountDelegate.addAccountListener(listener)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = mutableListOf<String>()

        assertFalse(AccountDelegate.isLoggedIn())
        AccountDelegate.login(activity, "test", "home", { results.add("success") }, { results.add("failed:$it") })
        assertEquals(XAccountHostActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // While signed out, login only starts the host screen, and neither callback has run yet.
        assertTrue(results.isEmpty())

        // the login screen signs in through the passport
        passport.sendCode("13800000000", 24)
        val account = passport.smsLogin("13800000000", passport.lastCode("13800000000")).account
        // The delegate hears of the passport's sign-in through the main looper, so its state is
        // read only after idling.
        ShadowLooper.idleMainLooper()
        assertTrue(AccountDelegate.isLoggedIn())
        assertEquals(account.userId, AccountDelegate.getUserId())
        assertEquals(passport.sessionKey(), AccountDelegate.getXTTToken())
        assertEquals(listOf(true), events)

        // signed in: the next login answers at once and opens nothing
        AccountDelegate.login(activity, loginSuccess = { results.add("success") }, loginFailed = { results.add("failed") })
        // There is one entry only: the first login's callbacks did not fire on sign-in, and this
        // call answered success at once.
        assertEquals(listOf("success"), results)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        passport.logout()
        ShadowLooper.idleMainLooper()
        assertFalse(AccountDelegate.isLoggedIn())
        // Once signed out, the user id reads as 0.
        assertEquals(0L, AccountDelegate.getUserId())
        assertEquals(listOf(true, false), events)
        // Unregistering keeps this list out of later tests that share the delegate.
        AccountDelegate.removeAccountListener(listener)
    }
}
