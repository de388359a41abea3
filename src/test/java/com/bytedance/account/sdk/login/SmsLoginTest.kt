/*
 * Tests SMS code login on the host's first page, from typing the mobile through a wrong code, a
 * resend and the right code. setUp uses an empty login order, so the host opens on the SMS page.
 * It registers a Recorder that tearDown removes. Codes are read from the outbox by mobile. The
 * test checks the listener events and the distinct monitor events that reach the host's
 * ContextProvider.
 */
package com.bytedance.account.sdk.login

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bytedance.account.sdk.login.model.AuthRequest
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.smscode.SmsCodeInputFragment
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmsLoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val recorder = LoginTestHost.Recorder()
    private lateinit var outbox: File

    @Before
    fun setUp() {
        // An empty login order makes the SMS page the first page shown.
        outbox = LoginTestHost.configure(app, LoginTestHost.loginOrder())
        LoginManager.getInstance().addLoginListener(recorder)
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().removeLoginListener(recorder)
    }

    private fun enterCode(host: XAccountHostActivity, code: String) {
        // The cast fails if the host is not on the code input page.
        val page = host.supportFragmentManager.findFragmentById(R.id.fl_container) as SmsCodeInputFragment
        val cells = page.requireView().findViewById<CodeInputLayout>(R.id.sms_code_input_layout)!!
        (cells.getChildAt(0) as EditText).setText(code)
        LoginTestHost.idle()
    }

    @Test
    fun smsCodeLogsInAndAWrongCodeShowsItsError() {
        LoginManager.getInstance().startLogin(AuthRequest.Builder().setSource("test").build())
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        host.findViewById<EditText>(R.id.et_mobile)!!.setText("13800138000")
        val send = host.findViewById<Button>(R.id.btn_get_sms)!!
        // The send button is enabled once a mobile is typed.
        assertTrue(send.isEnabled)
        send.performClick()
        LoginTestHost.idle()

        val sent = LoginTestHost.codeSentTo(outbox, "13800138000")
        assertTrue(host.supportFragmentManager.findFragmentById(R.id.fl_container) is SmsCodeInputFragment)

        // The wrong code is chosen so it always differs from the sent one: "1111" if "0000" was
        // sent, otherwise "0000".
        val wrong = if (sent == "0000") "1111" else "0000"
        enterCode(host, wrong)
        val errorTip = host.supportFragmentManager.findFragmentById(R.id.fl_container)!!
            .requireView().findViewById<TextView>(R.id.tv_error_tip)!!
        assertEquals("wrong verification code", errorTip.text.toString())
        assertFalse(AccountApiProvider.getInstance().isLoggedIn)
        // A wrong code reports an error but no finish, so the flow stays open for another try.
        assertEquals(listOf("start", "error:${PassportServer.ERROR_WRONG_CODE}"), recorder.events)

        // a code is good once, so the user asks for a new one when the countdown allows it
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        // After 61 seconds of looper time, the resend control is enabled again.
        assertTrue(host.findViewById<TextView>(R.id.tv_resend)!!.isEnabled)
        host.findViewById<TextView>(R.id.tv_resend)!!.performClick()
        LoginTestHost.idle()
        // codeSentTo takes the last outbox line for the mobile, so this reads the code from the
        // resend.
        enterCode(host, LoginTestHost.codeSentTo(outbox, "13800138000"))

        assertTrue(AccountApiProvider.getInstance().isLoggedIn)
        assertEquals("13800138000", AccountApiProvider.getInstance().mobile)
        assertEquals(listOf("start", "error:${PassportServer.ERROR_WRONG_CODE}", "success", "finish:true"), recorder.events)
        // each step reached the host's monitor
        assertEquals(listOf("uc_login_notify", "uc_send_sms", "uc_login_submit", "uc_login_result"),
            LoginTestHost.monitorEvents.distinct())
        // The success ends the flow, and the host finishes.
        assertTrue(host.isFinishing)
    }
}
