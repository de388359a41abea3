/*
 * Checks that the account module, wired as at app start, lets the settings screen open the
 * permission announcement. It also checks that the announcement's storage row sends a granted
 * permission to the system app-details settings after a confirm. The test puts the account and
 * announcement binding mappers into DataBindingUtil's static list by reflection and grants
 * storage. It then clicks the settings row by its title, starts the announcement from the captured
 * intent, waits for its list to fill, lays it out and clicks the first row. tearDown clears the
 * mapper list after each test.
 */
package com.bytedance.heycan.account.dependency

import android.Manifest
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.heycan.R
import com.bytedance.heycan.account.AccountBinderMapper
import com.bytedance.heycan.account.setting.SettingsActivity
import com.bytedance.heycan.ui.view.a.MenuItemView
import com.lm.components.announce.AnnounceDataBinderMapper
import com.lm.components.announce.view.AnnounceActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
class AccountDependenciesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Resets the static mapper list by reflection, so the mappers a test sets do not stay for
        // later tests in the sandbox.
        DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun theStartsSetupRegistersThePermissionAnnouncementThatSettingsOpens() {
        // the account module as the app's start wired it (BizInitializer: with...().setup())
        DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }
            .set(null, arrayListOf<DataBinderMapper>(AccountBinderMapper(), AnnounceDataBinderMapper()))
        // Storage must be granted for the row click below to take the close path that the confirm
        // dialog guards.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        // settings' personal-info collection row opens the announcement of the storage permission
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Rows are found by walking the decor view tree. single fails if no row, or more than one
        // row, carries the title.
        rows(settings.window.decorView).single { it.title.toString() == app.getString(R.string.personal_info_collect_settings) }.performClick()
        // The click only records the started intent, so the announcement activity is built from
        // that intent by hand.
        val started = shadowOf(settings).nextStartedActivity
        val announce = Robolectric.buildActivity(AnnounceActivity::class.java, started).setup().get()
        val list = announce.findViewById<RecyclerView>(R.id.recycler_permission)!!
        // The list fills asynchronously. The main looper is idled in 20 ms steps for up to 5 s
        // until the adapter has items; past the deadline the asserts below run anyway.
        val end = System.currentTimeMillis() + 5_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 480x800 before position 0 is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(app.getString(R.string.saving_space_information), row.findViewById<TextView>(R.id.tv_content)!!.text.toString())

        // a granted permission asks before sending the user to the app's settings to close it
        row.findViewById<View>(R.id.cl_item)!!.performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.if_close_may_effect_other_function), confirm.findViewById<TextView>(R.id.title)!!.text.toString())
        // Confirming starts the app-details settings intent, which is read back from the
        // announcement activity.
        confirm.findViewById<View>(R.id.confirm)!!.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(announce).nextStartedActivity.action)
    }

    /**
     * Collects every MenuItemView under view, depth first in child order. A MenuItemView is
     * returned without looking inside it.
     */
    private fun rows(view: View): List<MenuItemView> = when (view) {
        is MenuItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }
}
