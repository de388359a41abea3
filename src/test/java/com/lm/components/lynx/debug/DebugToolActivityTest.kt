/*
 * With debug on, loading a template into a LynxContainerView is expected to add a TextView tag
 * whose text starts with LynxView, and clicking it starts DebugToolActivity. The test then
 * launches that activity with the captured intent. It checks the pager's eight tab titles in
 * order, and that the pager opens on item 1, matching the tab=1 query of the template URL.
 */
package com.lm.components.lynx.debug

import android.app.Activity
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bytedance.heycan.R
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.TestLynxDependencies
import com.lm.components.lynx.view.LynxContainerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugToolActivityTest {

    @Test
    fun theDebugTagOpensTheToolWithThePagesTabs() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // debug = true makes viewConfig.isDebug true, which this test expects to bring in the tag.
        LynxRuntimeInitializer.init(TestLynxDependencies(activity.application, debug = true))
        val view = LynxContainerView(activity, null)
        view.loadTemplate("heycan://lynxview?channel=feed&bundle=template.js&tab=1", null, null)

        val tag = (0 until view.childCount).map { view.getChildAt(it) }
            .filterIsInstance<TextView>().first { it.text.startsWith("LynxView") }
        tag.performClick()
        // Robolectric records the started intent without running the activity, so the test
        // launches it itself below.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DebugToolActivity::class.java.name, intent.component!!.className)

        val tool = Robolectric.buildActivity(DebugToolActivity::class.java, intent).setup().get()
        val pager = tool.findViewById<ViewPager>(R.id.debugViewPager)!!
        val adapter = pager.adapter!!
        assertEquals(
            listOf("Logcat", "CardEnv", "QueryItems", "GlobalProps", "Lynx JSB", "Gecko Channel", "Settings", "NativeItems"),
            (0 until adapter.count).map { adapter.getPageTitle(it).toString() }
        )
        assertEquals(1, pager.currentItem)
    }
}
