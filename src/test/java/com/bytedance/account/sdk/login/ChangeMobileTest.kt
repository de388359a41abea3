/*
 * Drives the mobile-change flow end to end under Robolectric against the in-process
 * PassportServer. The test opens the security page and confirms the change dialog. It verifies the
 * current mobile with an SMS code, then binds a new mobile with a second code. sendTo and
 * enterCode always act on the page the host shows at that moment, and they idle the main looper so
 * that clicks and page swaps settle before the next assertion. SecurityMapper must be installed
 * into DataBindingUtil, and the confirm-dialog hook registered, before the security activity is
 * built and clicked.
 */
package com.bytedance.account.sdk.login

import com.bytedance.heycan.account.localServerNetwork
import android.app.Dialog
import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingUtil
import android.widget.EditText
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.change.ChangeMobileFragment
import com.bytedance.account.sdk.login.ui.change.ChangeMobileSmsCodeFragment
import com.bytedance.account.sdk.login.ui.widget.CodeInputLayout
import com.bytedance.heycan.R
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.bytedance.heycan.account.binding.AppBindItemBindingImpl
import com.bytedance.heycan.account.binding.SecurityBindingImpl
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.setting.security.ProfileSecurityActivity
import com.bytedance.sdk.account.impl.AccountApiProvider
import com.bytedance.sdk.account.impl.PassportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import localserver.LocalServer
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChangeMobileTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file that configure returns, where the server writes every code it sends; enterCode
     * reads the codes back from it.
     */
    private lateinit var outbox: File

    @Before
    fun setUp() {
        // The "{}" page config is parsed and set, and the server is reset, so no account survives
        // from an earlier test.
        outbox = LoginTestHost.configure(app, "{}")
        val server = PassportServer.get()
        // Sending a code and logging in with the last one signs this mobile in, so the security
        // page has a current mobile to change.
        server.sendCode("13500135000", 24)
        server.smsLogin("13500135000", server.lastCode("13500135000"))
    }

    private fun sendTo(host: XAccountHostActivity, mobile: String) {
        // The page is looked up again for each view, because the host swaps fragments between
        // steps.
        LoginTestHost.page(host).requireView().findViewById<EditText>(R.id.et_mobile)!!.setText(mobile)
        LoginTestHost.page(host).requireView().findViewById<View>(R.id.btn_get_sms)!!.performClick()
        LoginTestHost.idle()
    }

    private fun enterCode(host: XAccountHostActivity, mobile: String) {
        // The whole code goes into the first cell only, and entering it is enough to move the flow
        // on.
        val cells = LoginTestHost.page(host).requireView().findViewById<CodeInputLayout>(R.id.sms_code_input_layout)!!
        (cells.getChildAt(0) as EditText).setText(LoginTestHost.codeSentTo(outbox, mobile))
        LoginTestHost.idle()
    }

    /** Binds the security page's layouts, as the account module's mapper does. */
    private class SecurityMapper : DataBinderMapper() {
        /**
         * Only the single-view path binds anything: the two security layouts get their generated
         * bindings, and any other layout gets none.
         */
        override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? = when (layoutId) {
            R.layout.activity_profile_security_layout -> SecurityBindingImpl(component, view)
            R.layout.adapter_app_bind_item_layout -> AppBindItemBindingImpl(component, view)
            else -> null
        }
        /**
         * The array, tag and BR-name lookups return nothing, because the security page never asks
         * for them here.
         */
        override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null
        override fun getLayoutId(tag: String): Int = 0
        override fun convertBrIdToString(localId: Int): String? = null
    }

    @Test
    fun theSecurityPagesChangeButtonVerifiesTheOriginalMobileThenReplacesIt() {
        // The local server's base URL is given to the account network, so the security page's
        // requests go to it.
        val server = LocalServer.start()
        // Collects the negative action of each confirm dialog shown; single() later fails if the
        // click shows no dialog or more than one.
        val changeActions = mutableListOf<() -> Unit>()
        AccountDependencies.init(app)
            .withNetwork(localServerNetwork(server.baseUrl()))
            .withReporter { _, _ -> }
            .withToast { _, _ -> }
            .withCreateLoadingView { View(it) }
            .withCreateLoadingDialog { activity, _ -> Dialog(activity) }
            // the dialog's second button is the one labelled with profile_mobile_change_confirm
            .withShowConfirmDialog { _, _, _, _, negativeText, _, negative ->
                assertEquals(R.string.profile_mobile_change_confirm, negativeText)
                changeActions.add(negative)
            }
        // Reflection replaces DataBindingUtil's static mapper list with SecurityMapper alone; this
        // has to happen before buildActivity, or the security layout would inflate with no
        // binding.
        DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }
            .set(null, arrayListOf<DataBinderMapper>(SecurityMapper()))

        val security = Robolectric.buildActivity(ProfileSecurityActivity::class.java).setup().get()
        security.findViewById<View>(R.id.mobile_edit_tv)!!.performClick()
        // Running the captured action does what the confirm button does, and that starts the host
        // activity read from nextStartedActivity below.
        changeActions.single().invoke()
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        LoginTestHost.idle()
        assertTrue(LoginTestHost.page(host) is ChangeMobileFragment)

        sendTo(host, "13500135000")
        val codePage = LoginTestHost.page(host) as ChangeMobileSmsCodeFragment
        // a code completed while loading shows goes out with next
        codePage.showLoading()
        enterCode(host, "13500135000")
        assertSame(codePage, LoginTestHost.page(host))
        codePage.hideLoading()
        codePage.requireView().findViewById<View>(R.id.btn_next)!!.performClick()
        LoginTestHost.idle()

        // the verified ticket brings back the mobile page, now for the new number
        assertTrue(LoginTestHost.page(host) is ChangeMobileFragment)
        // The ticket from the first step lets the second number be sent to, and the flow opens a
        // new code page.
        sendTo(host, "13500135999")
        assertTrue(LoginTestHost.page(host) is ChangeMobileSmsCodeFragment)
        enterCode(host, "13500135999")

        // The second code ends the flow: the API provider holds the new mobile and the host
        // finishes.
        assertEquals("13500135999", AccountApiProvider.getInstance().mobile)
        assertTrue(host.isFinishing)
        // Idling delivers the change to the still-open security page, whose view model then shows
        // the new number.
        ShadowLooper.idleMainLooper()
        assertEquals("13500135999", security.getVM().mobileNumber.value)
    }
}
