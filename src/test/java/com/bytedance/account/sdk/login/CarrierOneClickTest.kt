/*
 * Robolectric tests of carrier one-click login and mobile binding. setUp gives the SIM an operator
 * code, records the login events and one-key events, and initialises the one-key service. Each
 * test then sets the SIM's number or clears it, which decides between the one-click page and its
 * SMS fallback. The last test checks that the carrier read is kept until a SIM state broadcast
 * arrives.
 */
package com.bytedance.account.sdk.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.bytedance.account.sdk.login.callback.EmptyResultListener
import com.bytedance.account.sdk.login.flow.task.VerifyTask
import com.bytedance.account.sdk.login.model.SimpleRequest
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.bindmobile.BindMobileSmsFragment
import com.bytedance.account.sdk.login.ui.bindmobile.OneClickBindFragment
import com.bytedance.account.sdk.login.ui.fragment.OneClickLoginFragment
import com.bytedance.account.sdk.login.ui.fragment.SmsLoginFragment
import com.bytedance.heycan.R
import com.bytedance.sdk.account.impl.AccountApiProvider
import com.bytedance.sdk.account.impl.PassportServer
import com.bytedance.sdk.account.platform.api.OneKeyApi
import com.bytedance.sdk.account.platform.base.ServiceLocator
import com.bytedance.sdk.account.platform.onekey.OneKeyBuilder
import com.bytedance.sdk.account.platform.onekey.OneKeyInitializer
import com.bytedance.sdk.account.platform.onekey.SimUtils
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

@RunWith(RobolectricTestRunner::class)
class CarrierOneClickTest {
    private val app = RuntimeEnvironment.getApplication()
    private val recorder = LoginTestHost.Recorder()
    private val oneKeyEvents = mutableListOf<String>()

    @Before
    fun setUp() {
        LoginTestHost.configure(app, LoginTestHost.loginOrder("carrierOneKey"))
        LoginManager.getInstance().addLoginListener(recorder)
        // The builder's callback receives each one-key event name for the tests to check later,
        // for example one_click_carrier_response after a login.
        val builder = OneKeyBuilder { event, _ -> oneKeyEvents.add(event) }.setMobileConfig("mobile-app", "mobile-secret")
        LoginManager.getInstance().oneKeyBuilder = builder
        // a China Mobile SIM: the operator code the carrier lookup reads, the number the carrier knows
        shadowOf(SimUtils.getTelephonyManager(app)).setSimOperator("46000")
        // SimUtils is reset after the SIM is set and before init, so the one-key service starts
        // from this SIM.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimOperator("46000")
        SimUtils.reset()
        OneKeyInitializer(builder).init(app)
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().removeLoginListener(recorder)
        // Both are global on LoginManager, so they are cleared to keep one test's listener and
        // builder out of the next.
        LoginManager.getInstance().oneKeyBuilder = null
    }

    /**
     * A null number means a SIM without a number, which sends each flow to its SMS page.
     */
    private fun simNumber(number: String?) =
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setLine1Number(number)

    @Test
    fun oneClickLoginShowsTheMaskedNumberAndLogsInWithTheCarrierToken() {
        simNumber("13400134000")
        val host = LoginTestHost.startLogin(app)
        assertTrue(LoginTestHost.page(host) is OneClickLoginFragment)
        // The number is shown masked, keeping its first three and last four digits: 13400134000
        // gives 134 **** 4000.
        assertEquals("134 **** 4000", LoginTestHost.page(host).requireView().findViewById<TextView>(R.id.tv_mobile)!!.text.toString())

        LoginTestHost.page(host).requireView().findViewById<View>(R.id.btn_one_login)!!.performClick()
        // Lets the queued login work finish before the asserts below.
        LoginTestHost.idle()

        assertEquals("13400134000", AccountApiProvider.getInstance().mobile)
        // One start, one success and a finish with true, in that order, show that the login ran
        // once.
        assertEquals(listOf("start", "success", "finish:true"), recorder.events)
        assertTrue(oneKeyEvents.contains("one_click_carrier_response"))
    }

    @Test
    fun withoutANumberOnTheSimTheNextLoginPageOpens() {
        simNumber(null)
        val host = LoginTestHost.startLogin(app)
        LoginTestHost.idle()
        assertTrue(LoginTestHost.page(host) is SmsLoginFragment)
        assertFalse(AccountApiProvider.getInstance().isLoggedIn)
    }

    @Test
    fun bindingAfterLoginTakesTheSimNumberInOneClick() {
        // Logs a user in by SMS first, since binding follows a login. The code is read back from
        // the server rather than typed.
        val server = PassportServer.get()
        server.sendCode("13300133000", 24)
        server.smsLogin("13300133000", server.lastCode("13300133000"))
        simNumber("13400134001")
        var finished: Boolean? = null
        // Keeps the listener's onFinish result in finished, so the test can check how the bind
        // flow ended.
        VerifyTask.start(app, SimpleRequest.Builder().setListener(object : EmptyResultListener() {
            override fun onFinish(isSuccess: Boolean) { finished = isSuccess }
        }).build(), Bundle())
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        LoginTestHost.idle()
        assertTrue(LoginTestHost.page(host) is OneClickBindFragment)

        LoginTestHost.page(host).requireView().findViewById<View>(R.id.btn_one_bind)!!.performClick()
        LoginTestHost.idle()

        // The bound mobile is the SIM's number, not the one used to log in.
        assertEquals("13400134001", AccountApiProvider.getInstance().mobile)
        assertEquals(true, finished)
    }

    @Test
    fun bindingWithoutANumberOnTheSimFallsBackToTheSmsBindPage() {
        simNumber(null)
        // No listener is set here, because only the page chosen matters.
        VerifyTask.start(app, SimpleRequest.Builder().build(), Bundle())
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        LoginTestHost.idle()
        assertTrue(LoginTestHost.page(host) is BindMobileSmsFragment)
    }

    @Test
    fun aSimChangeMakesTheNextRequestReadTheNewCarrier() {
        val api = ServiceLocator.getService(OneKeyApi::class.java)
        assertEquals("mobile", api.operator)
        // the carrier read is kept until the SIM changes
        shadowOf(SimUtils.getTelephonyManager(app)).setSimOperator("46001")
        // Still mobile, because changing the operator alone does not make the service read it
        // again.
        assertEquals("mobile", api.operator)

        // The SIM state broadcast is what makes the next read pick up the new operator, and it
        // also reports a carrier change event.
        app.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED"))
        LoginTestHost.idle()
        assertEquals("unicom", api.operator)
        assertTrue(oneKeyEvents.contains("one_click_carrier_change"))
    }
}
