/*
 * Checks the login host's start and cancel path, and the static choice of the next flow type.
 * setUp sets a page config built from an empty login order and registers a Recorder, which
 * tearDown removes from the shared LoginManager. startHost begins a login, checks that the started
 * intent targets XAccountHostActivity, then builds that activity from the intent.
 */
package com.bytedance.account.sdk.login

import android.app.Application
import android.widget.Button
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.bytedance.account.sdk.login.model.AuthRequest
import com.bytedance.account.sdk.login.page.config.LoginConfig
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.fragment.SmsLoginFragment
import com.bytedance.heycan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginHostTest {
    private val app = RuntimeEnvironment.getApplication()
    private val recorder = LoginTestHost.Recorder()

    @Before
    fun setUp() {
        // loginOrder() with no methods gives an empty oneKeyLogin list, so the host opens on the
        // SMS page.
        LoginTestHost.configure(app, LoginTestHost.loginOrder())
        LoginManager.getInstance().addLoginListener(recorder)
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().removeLoginListener(recorder)
    }

    private fun startHost(): XAccountHostActivity {
        LoginManager.getInstance().startLogin(AuthRequest.Builder().setSource("test").build())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(XAccountHostActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(XAccountHostActivity::class.java, intent).setup().get()
    }

    @Test
    fun loginHostStartsOnTheFirstConfiguredPageAndReportsACancel() {
        val host = startHost()
        assertTrue(host.supportFragmentManager.findFragmentById(R.id.fl_container) is SmsLoginFragment)
        assertEquals(listOf("start"), recorder.events)

        // Back on the first page counts as a cancel: "cancel" then "finish:false" follow "start",
        // and the host finishes.
        host.onBackPressed()
        assertEquals(listOf("start", "cancel", "finish:false"), recorder.events)
        assertTrue(host.isFinishing)
    }

    @Test
    fun aFailedFlowGoesOnToTheNextConfiguredPageAndAfterTheLastToSms() {
        val order = listOf(LoginConfig.LoginMethod.share, LoginConfig.LoginMethod.carrierOneKey)
        // With the order share and carrierOneKey, 2 leads to 3 and 3 leads to 4.
        assertEquals(3, XAccountHostActivity.getNextFlowType(2, order))
        assertEquals(4, XAccountHostActivity.getNextFlowType(3, order))
    }
}
