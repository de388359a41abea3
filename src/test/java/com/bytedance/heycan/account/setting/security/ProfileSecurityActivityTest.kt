/*
 * Tests the profile security screen, which shows the signed-in mobile and a list of two app rows
 * that can each be bound and unbound. setUp signs a number in on a local passport server and wires
 * inert dialogs, views and callbacks. The confirm-dialog stub only records its negative action, so
 * the test runs the unbind itself. Data binding's static mapper list is swapped by reflection
 * before each test and cleared after it. The tests wait for the asynchronous list with idleUntil
 * and read rows through row.
 */
package com.bytedance.heycan.account.setting.security

import com.bytedance.heycan.account.localServerNetwork
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.account.AccountBinderMapper
import com.bytedance.heycan.account.binding.AppBindItemBinding
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.account.setting.bind.AppBindingActivity
import com.bytedance.sdk.account.impl.PassportServer
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ProfileSecurityActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Negative actions of the confirm dialogs, in the order they were requested. JUnit builds a
     * new instance per test, so each test sees only its own.
     */
    private val unbindConfirms = mutableListOf<() -> Unit>()

    @Before
    fun setUp() {
        val server = LocalServer.start()
        val passport = PassportServer.get()
        passport.sendCode("13900139333", 24)
        passport.smsLogin("13900139333", passport.lastCode("13900139333"))
        AccountDependencies.init(app)
            .withNetwork(localServerNetwork(server.baseUrl()))
            .withDeeplinkRouter { _: Context, _: Uri -> true }
            .withToast { _, _ -> }
            .withReporter { _, _ -> }
            .withCreateLoadingDialog { activity, _ -> Dialog(activity) }
            .withCreateLoadingView { View(it) }
            .withLynxEventSender { _, _ -> }
            // the unbind dialog's second button ("unbind_cancel") is the one that unbinds
            .withShowConfirmDialog { _, _, _, _, _, _, negative -> unbindConfirms.add(negative) }
        // Sets DataBindingUtil's static mapper list to one holding only AccountBinderMapper, so
        // the rows' bindings resolve through it.
        mappers().set(null, arrayListOf<DataBinderMapper>(AccountBinderMapper()))
    }

    @After
    fun tearDown() {
        // The field is static and outlives the test, so it is reset to null afterwards.
        mappers().set(null, null)
    }

    private fun mappers() = DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }

    /**
     * Runs main-looper work in 20 ms steps with 10 ms sleeps until the condition holds. The
     * condition is read before each step, so one that is already true returns at once. After ten
     * seconds, check throws IllegalStateException("timed out").
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /**
     * A RecyclerView creates no holders until it is measured and laid out, so this forces a
     * 480x800 pass first. It is called again after every change because holders can be rebound or
     * replaced. A position with no holder gives null, and the cast then throws.
     */
    private fun row(activity: Activity, position: Int): AppBindItemBinding {
        val list = activity.findViewById<RecyclerView>(R.id.app_list)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (list.findViewHolderForAdapterPosition(position) as ProfileSecurityAdapter.Holder).binding
    }

    @Test
    fun showsTheMobileAndBindsThenUnbindsVideocut() {
        val activity = Robolectric.buildActivity(ProfileSecurityActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.mobile_number_has_bind, "13900139333"),
            activity.findViewById<TextView>(R.id.mobile_bind_tv)!!.text.toString())
        // The list fills only after a server round trip, so the test waits for both rows.
        idleUntil { activity.findViewById<RecyclerView>(R.id.app_list)!!.adapter!!.itemCount == 2 }
        val videocut = row(activity, 0)
        assertEquals(app.getString(R.string.account_app_videocut), videocut.tvTitle.text.toString())
        assertEquals(app.getString(R.string.account_app_douyin), row(activity, 1).tvTitle.text.toString())
        // An unbound row shows its action button.
        assertEquals(View.VISIBLE, videocut.btnAction.visibility)

        // bind: out to the videocut app, back with its ticket, bound on the server
        videocut.btnAction.performClick()
        val oauth = shadowOf(activity).nextStartedActivity
        val binding = Robolectric.buildActivity(AppBindingActivity::class.java, oauth).setup()
        binding.newIntent(Intent().putExtra("ticket", "ticket-" + System.nanoTime()).putExtra("appid", "1775"))
        shadowOf(activity).receiveResult(oauth, shadowOf(binding.get()).resultCode, shadowOf(binding.get()).resultIntent)
        // Once bound, the row shows the user state and hides the action button as INVISIBLE.
        idleUntil { row(activity, 0).tvUserState.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, row(activity, 0).btnAction.visibility)
        // The bound row shows a non-empty user name.
        val uid = row(activity, 0).tvUserName.text.toString()
        assertEquals(true, uid.isNotEmpty())

        // unbind, confirmed in the dialog
        row(activity, 0).tvUserState.performClick()
        // Clicking the state asks for confirmation; invoking the single recorded negative action
        // performs the unbind.
        unbindConfirms.single().invoke()
        idleUntil { row(activity, 0).btnAction.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, row(activity, 0).tvUserState.visibility)
    }

    @Test
    fun bindsAndUnbindsDouyinAndTheLoadingCloses() {
        // Registers a launcher activity for the second row's package, so the package manager
        // reports that app as installed.
        val douyin = ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(douyin)
        shadowOf(app.packageManager).addIntentFilterForActivity(douyin,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val activity = Robolectric.buildActivity(ProfileSecurityActivity::class.java).setup().get()
        idleUntil { activity.findViewById<RecyclerView>(R.id.app_list)!!.adapter!!.itemCount == 2 }

        // the platform answers at once; the loading it opened closes with it
        row(activity, 1).btnAction.performClick()
        // A single idle runs every posted task; this test does no polling.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, row(activity, 1).tvUserState.visibility)
        // The latest dialog is the one made by withCreateLoadingDialog, and it must be closed
        // after the bind.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)

        row(activity, 1).tvUserState.performClick()
        unbindConfirms.single().invoke()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, row(activity, 1).btnAction.visibility)
        // The loading dialog is closed after the unbind as well.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }
}
