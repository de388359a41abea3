/*
 * Drives the Lynx monitor end to end inside a Robolectric activity. It initializes the runtime
 * with recording test dependencies, attaches the monitor to a container placed in a real view
 * tree, and then checks the metrics produced by a bridge call that fails and by a detach with
 * nothing drawn. Every assertion reads the one deps.metrics list, so the order of these steps
 * decides what its last entry is.
 */
package com.lm.components.lynx.monitor

import android.app.Activity
import android.widget.FrameLayout
import com.bytedance.ies.bullet.service.base.c.c_2
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.TestLynxDependencies
import com.lm.components.lynx.bridge.LynxModuleBridge
import com.lm.components.lynx.utils.JsonUtil
import com.lm.components.lynx.view.LynxContainerView
import com.zenlafen.tasm.LynxView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LynxMonitorReporterTest {

    @Test
    fun reportsBridgeCallsAndABlankScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val deps = TestLynxDependencies(activity.application)
        // Later assertions read deps.metrics, which shows these are the dependencies the monitor
        // reports land in.
        LynxRuntimeInitializer.init(deps)
        val view = LynxContainerView(activity, c_2(LynxView(activity), null))
        // The bridge params below carry this same containerID; that is what ties the call to the
        // monitored view.
        view.containerID = "monitored"
        val root = FrameLayout(activity)
        activity.setContentView(root)
        root.addView(view)
        LynxMonitorReporter.attachMonitor(view, JSONObject().put("page", "feed"), JSONObject())

        val params = JsonUtil.toJavaOnlyMap(JSONObject().put("containerID", "monitored").put("data", JSONObject()))
        // No handler exists for app.missing, so the call yields one jsb_info followed by one
        // jsb_error whose code is -2.
        LynxModuleBridge(activity).call("app.missing", params) {}
        assertEquals(listOf("jsb_info", "jsb_error"), deps.metrics.map { it.first })
        assertEquals(-2, deps.metrics.last().second!!.getInt("code"))
        assertEquals("app.missing", deps.metrics.last().second!!.getString("method"))

        // the page drew nothing when it left the screen
        root.removeView(view)
        assertEquals("blank_screen", deps.metrics.last().first)
        assertEquals(1.0, deps.metrics.last().second!!.getDouble("blank_percent"), 0.0)
    }
}
