/*
 * Robolectric tests of the login screens the account SDK shows on a fresh device. openLogin
 * configures LoginTestHost, clears the area-code JSON held by the LoginManager singleton and
 * starts the login host activity. The first test checks that the SMS page is reached, checks its
 * tip and button text, and checks its third-party icons, tagged "aweme" then "password". The
 * second test opens the area picker from the SMS page and reads every row the list adapter builds.
 */
package com.bytedance.heycan.init.sdk.passport

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.bytedance.account.sdk.login.LoginManager
import com.bytedance.account.sdk.login.LoginTestHost
import com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.fragment.SmsLoginFragment
import com.bytedance.account.sdk.login.ui.widget.ThirdPartyLoginIconLayout
import com.bytedance.heycan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PassportInitializerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openLogin(): XAccountHostActivity {
        LoginTestHost.configure(app)
        // Cleared on the singleton before the login starts, so no area list set elsewhere carries
        // over into the picker.
        LoginManager.getInstance().areaCodeJson = null
        return LoginTestHost.startLogin(app)
    }

    @Test
    fun aNewDevicesLoginEndsOnTheSmsPageWithItsWordsAndTheDouyinAndPasswordEntries() {
        val host = openLogin()
        // no trusted device, shared session or SIM here: the one-tap pages give way to SMS
        assertTrue(LoginTestHost.page(host) is SmsLoginFragment)
        val view = LoginTestHost.page(host).requireView()
        assertEquals(app.getString(R.string.account_x_login_tip), view.findViewById<TextView>(R.id.tv_main_tips)!!.text.toString())
        assertEquals(app.getString(R.string.account_x_get_sms_code), view.findViewById<Button>(R.id.btn_get_sms)!!.text.toString())
        val icons = view.findViewById<ThirdPartyLoginIconLayout>(R.id.third_party_login_icon_layout)!!
        // Tags are compared in child order, so both the set of entries and their order are
        // checked.
        assertEquals(listOf("aweme", "password"), (0 until icons.childCount).map { icons.getChildAt(it).tag })
    }

    @Test
    fun theAreaPickerListsTheBundledAreasUnderTheirInitials() {
        val host = openLogin()
        LoginTestHost.page(host).requireView().findViewById<View>(R.id.area_code_container)!!.performClick()
        // The picker is started for a result from the host; Robolectric only records the intent,
        // so the activity is built from it.
        val picker = Robolectric.buildActivity(SelectAreaCodeActivity::class.java,
            shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.list_view)!!
        // Each row is built straight from the adapter, so rows that would be off screen are read
        // too.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // the common block, then one header for each initial of the rest
        assertEquals(listOf("", "m", "r", "x", "y", "z"), rows.mapNotNull { it.findViewById<TextView>(R.id.tv_letter)?.text?.toString() })
        // +86 appears twice: once in the common block at the top and once among the rest.
        assertEquals(listOf("+86", "+1", "+81", "+65", "+44", "+853", "+86", "+886", "+852"),
            rows.mapNotNull { it.findViewById<TextView>(R.id.tv_area_code)?.text?.toString() })
    }
}
