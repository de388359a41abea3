package com.bytedance.account.sdk.login

import android.view.View
import android.widget.EditText
import com.bytedance.account.sdk.login.callback.FlowListenerAdapter
import com.bytedance.account.sdk.login.flow.task.ChangeMobileTask
import com.bytedance.account.sdk.login.model.ExtraRequest
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.change.ChangeMobileFragment
import com.bytedance.account.sdk.login.ui.change.ChangeMobileSmsCodeFragment
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout
import com.bytedance.heycan.R
import com.bytedance.sdk.account.impl.AccountApiProvider
import com.bytedance.sdk.account.impl.PassportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChangeMobileTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var outbox: File

    @Before
    fun setUp() {
        outbox = LoginTestHost.configure(app, "{}")
        val server = PassportServer.get()
        server.sendCode("13500135000", 24)
        server.smsLogin("13500135000", server.lastCode("13500135000"))
    }

    private fun page(host: XAccountHostActivity) = host.supportFragmentManager.findFragmentById(R.id.fl_container)!!

    private fun sendTo(host: XAccountHostActivity, mobile: String) {
        page(host).requireView().findViewById<EditText>(R.id.et_mobile)!!.setText(mobile)
        page(host).requireView().findViewById<View>(R.id.btn_get_sms)!!.performClick()
        LoginTestHost.idle()
    }

    private fun enterCode(host: XAccountHostActivity, mobile: String) {
        val cells = page(host).requireView().findViewById<CodeInputLayout>(R.id.sms_code_input_layout)!!
        (cells.getChildAt(0) as EditText).setText(LoginTestHost.codeSentTo(outbox, mobile))
        LoginTestHost.idle()
    }

    @Test
    fun theOriginalMobileIsVerifiedThenTheNewOneReplacesIt() {
        val events = mutableListOf<String>()
        ChangeMobileTask.start(app, ExtraRequest.Builder().setAppInfo(object : FlowListenerAdapter() {
            override fun onSuccess() { events.add("success") }
            override fun onComplete() { events.add("complete") }
        }).build())
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        LoginTestHost.idle()
        assertTrue(page(host) is ChangeMobileFragment)

        sendTo(host, "13500135000")
        assertTrue(page(host) is ChangeMobileSmsCodeFragment)
        enterCode(host, "13500135000")

        // the verified ticket brings back the mobile page, now for the new number
        assertTrue(page(host) is ChangeMobileFragment)
        sendTo(host, "13500135999")
        assertTrue(page(host) is ChangeMobileSmsCodeFragment)
        enterCode(host, "13500135999")

        assertEquals("13500135999", AccountApiProvider.getInstance().mobile)
        assertEquals(listOf("success", "complete"), events)
        assertTrue(host.isFinishing)
    }
}
