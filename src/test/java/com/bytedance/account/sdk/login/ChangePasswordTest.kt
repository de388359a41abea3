/*
 * Tests the password-reset flow started by TicketTask in two situations. In the first, a
 * signed-out user names an account. In the second, a signed-in user whose account has both a
 * mobile and an email picks the email way. setUp creates the test account by SMS login and then
 * logs out, so each test starts signed out. Each step types into the page the host shows, idles
 * the looper and asserts which page comes next. The codes are read from the outbox file that
 * configure returns, keyed by the mobile or email they were sent to.
 */
package com.bytedance.account.sdk.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bytedance.account.sdk.login.callback.FlowListenerAdapter
import com.bytedance.account.sdk.login.flow.task.TicketTask
import com.bytedance.account.sdk.login.model.SimpleRequest
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.change.ChangePasswordCodeFragment
import com.bytedance.account.sdk.login.ui.change.ChangePasswordFragment
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout
import com.bytedance.heycan.R
import com.bytedance.sdk.account.impl.AccountApiProvider
import com.bytedance.sdk.account.impl.PassportServer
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
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The outbox file where the server writes sent codes, one line per code, starting with the
     * address it went to.
     */
    private lateinit var outbox: File

    @Before
    fun setUp() {
        outbox = LoginTestHost.configure(app, "{}")
        val server = PassportServer.get()
        server.sendCode("13600136000", 24)
        server.smsLogin("13600136000", server.lastCode("13600136000"))
        // Logging out leaves the account with no session, so the isLoggedIn check at the end shows
        // that the reset itself signs the user in.
        server.logout()
    }

    @Test
    fun resetBySmsCodeSetsTheNewPasswordAndSignsIn() {
        val events = mutableListOf<String>()
        // The listener records success and complete; the test asserts only that complete arrives
        // exactly once.
        val request = SimpleRequest.Builder().setListener(object : FlowListenerAdapter() {
            override fun onSuccess() { events.add("success") }
            override fun onComplete() { events.add("complete") }
        }).build()
        // The "account_text" extra carries the account into the flow, which opens on
        // ChangePasswordFragment as its account page.
        TicketTask.start(app, request, Bundle().apply { putString("account_text", "13600136000") })
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        assertTrue(LoginTestHost.page(host) is ChangePasswordFragment)

        // the account page asks for a code to the account's mobile
        LoginTestHost.page(host).requireView().findViewById<EditText>(R.id.et_account)!!.setText("13600136000")
        // On the account page, btn_action requests a code for that account and moves on to the
        // code page.
        LoginTestHost.page(host).requireView().findViewById<View>(R.id.btn_action)!!.performClick()
        LoginTestHost.idle()
        assertTrue(LoginTestHost.page(host) is ChangePasswordCodeFragment)

        val cells = LoginTestHost.page(host).requireView().findViewById<CodeInputLayout>(R.id.sms_code_input_layout)!!
        (cells.getChildAt(0) as EditText).setText(LoginTestHost.codeSentTo(outbox, "13600136000"))
        LoginTestHost.idle()

        // the verified code leads to the new-password page
        assertTrue(LoginTestHost.page(host) is ChangePasswordFragment)
        LoginTestHost.page(host).requireView().findViewById<EditText>(R.id.et_password)!!.setText("new-secret-9")
        LoginTestHost.page(host).requireView().findViewById<View>(R.id.btn_action)!!.performClick()
        LoginTestHost.idle()

        // The password is read from the server's stored account, not from the UI, to show that the
        // change was saved.
        assertEquals("new-secret-9", PassportServer.get().findByMobile("13600136000").password)
        assertTrue(AccountApiProvider.getInstance().isLoggedIn)
        // Filtering keeps only the "complete" entries, so any number of "success" entries still
        // passes, but complete must appear exactly once.
        assertEquals(listOf("complete"), events.filter { it == "complete" })
        assertTrue(host.isFinishing)
    }

    @Test
    fun aLoggedInUserWithMobileAndEmailPicksTheEmailWay() {
        // setUp logged out, so this test signs in again and then adds an email to the current
        // account, which gives the picker two ways to offer.
        val server = PassportServer.get()
        server.sendCode("13600136000", 24)
        server.smsLogin("13600136000", server.lastCode("13600136000"))
        server.current().email = "user@mail.example"
        // An empty bundle passes no account text, so the flow has only the signed-in account to
        // work from.
        TicketTask.start(app, SimpleRequest.Builder().build(), Bundle())
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        LoginTestHost.idle()
        assertTrue(LoginTestHost.page(host) is ChangePasswordCodeFragment)

        // the way picker offers the mobile and the email of the account
        val picker = ShadowDialog.getLatestDialog()
        assertTrue(picker.isShowing)
        picker.findViewById<View>(R.id.tv_email)!!.performClick()
        LoginTestHost.idle()
        // once its countdown has run out a code can be sent again, and the countdown starts over
        val resend = LoginTestHost.page(host).requireView().findViewById<TextView>(R.id.tv_resend)!!
        // 61 seconds of looper time pass the resend countdown.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        resend.performClick()
        LoginTestHost.idle()
        // Right after a resend, the button is disabled again until another 61 seconds have passed.
        assertFalse(resend.isEnabled)
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertTrue(resend.isEnabled)
        val cells = LoginTestHost.page(host).requireView().findViewById<CodeInputLayout>(R.id.sms_code_input_layout)!!
        (cells.getChildAt(0) as EditText).setText(LoginTestHost.codeSentTo(outbox, "user@mail.example"))
        LoginTestHost.idle()

        assertTrue(LoginTestHost.page(host) is ChangePasswordFragment)
        LoginTestHost.page(host).requireView().findViewById<EditText>(R.id.et_password)!!.setText("mail-secret-3")
        LoginTestHost.page(host).requireView().findViewById<View>(R.id.btn_action)!!.performClick()
        LoginTestHost.idle()

        // The account is found by its mobile, because the email belongs to the same account.
        assertEquals("mail-secret-3", server.findByMobile("13600136000").password)
        assertTrue(host.isFinishing)
    }
}
