/*
 * Configures SelectorConfig the way the app's initializer does, then opens the media picker on two
 * images. It checks that the album query reports its cost through ReportManager. It also checks
 * that the image whose path is on the disable list shows the configured tag while the other does
 * not. The reporter is installed before SelectorConfig.init and before the activity starts, so no
 * cost event is missed.
 */
package com.bytedance.heycan.mediaselector.config

import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bytedance.heycan.R
import com.bytedance.heycan.mediaselector.MediaSelectorActivity
import com.bytedance.heycan.mediaselector.SelectorTestHost
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.util.report.ReportManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectorConfigTest {

    @After
    fun tearDown() = SelectorTestHost.tearDown()

    @Test
    fun theAppsConfigurationReachesThePicker() {
        // There is no @Before here, so host setup runs inside the test.
        val app = SelectorTestHost.setUp()
        val reports = ArrayList<Pair<String, Map<String, String>>>()
        // Records every event with its parameters; the assertions later take the first album cost
        // event.
        ReportManager.setReporter { event, params -> reports.add(event to params) }
        // as the app's MediaSelectorInitializer configures it
        SelectorConfig.init(app)
            .setLogger(object : Logger2 {
                override fun logInfo(tag: String, msg: String) {}
                override fun logError(tag: String, msg: String) {}
            })
            .setToast { _, text -> SelectorTestHost.toasts.add(text) }
            .setProviderKey(app.packageName + ".provider")
            .setDisableTagText("Imported")
            .setCreateLoadingDialog { activity, _ -> android.app.Dialog(activity) }
            .setShowConfirmDialog { _, _, _, _, _, onPositive, _ -> onPositive() }
            .reportCosts()

        val used = SelectorTestHost.mediaFile(app, "DCIM", "used.jpg")
        val fresh = SelectorTestHost.mediaFile(app, "DCIM", "fresh.jpg")
        // used gets 20 and fresh gets 10; the grid assertions expect used at position 0 and fresh
        // at position 1.
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, used, "image/jpeg", 20)
        SelectorTestHost.insert(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fresh, "image/jpeg", 10)
        val intent = MediaSelectorBuilder.create(app).enableMulti().setPathsKey("paths")
            .setDisableList(arrayListOf(used.path)).build()
        val activity = Robolectric.buildActivity(MediaSelectorActivity::class.java, intent).setup().get()
        // The cost report arrives asynchronously; the wait ends once any tech_query_album_cost
        // event has been recorded.
        SelectorTestHost.waitUntil { reports.any { it.first == "tech_query_album_cost" } }

        // the load's cost is reported with the parameters reportCosts registered
        val cost = reports.first { it.first == "tech_query_album_cost" }.second
        assertEquals(setOf("count", "cost_time", "material_type"), cost.keys)
        // cost_time must parse as a non-negative long; a missing key would make getValue throw.
        assertTrue(cost.getValue("cost_time").toLong() >= 0)

        // media the caller already uses carry the configured tag
        val grid = activity.findViewById<ViewPager>(R.id.classify_viewPager)!!.getChildAt(0) as RecyclerView
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        val tag = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.extra_text)!!
        assertEquals(View.VISIBLE, tag.visibility)
        assertEquals("Imported", tag.text.toString())
        // fresh.jpg is not on the disable list, so its tag view is gone.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.extra_text)!!.visibility)
    }
}
