/*
 * Tests ReportManager's reporting flow. An event is registered with the names of the params it
 * carries. Pages are stacked by enterPage and exitPage. Params are either global or tied to a
 * LifecycleOwner. The reporter callback is delivered through the main looper, so the test idles it
 * before each check. Screen stays RESUMED, which keeps its params live, until the test moves it to
 * DESTROYED.
 */
package com.bytedance.heycan.util.report

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class Screen : LifecycleOwner {
    /**
     * Setting the state straight on the registry lets the test drive the owner's lifecycle without
     * an activity.
     */
    val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    override fun getLifecycle(): Lifecycle = registry
}

@RunWith(RobolectricTestRunner::class)
class ReportManagerTest {

    @Test
    fun reportsRegisteredEventsWithTheParamsInScope() {
        val reported = mutableListOf<Pair<String, Map<String, String>>>()
        // Each report's params are copied into a new HashMap, so later changes cannot alter what
        // was recorded.
        ReportManager.setReporter { event, params -> reported.add(event to HashMap(params)) }
        // "current_page" is filled from the page stack. AliasedName reads the stored param
        // "media_type" and reports it under the key "type". "from" is read and reported under its
        // own name.
        ReportManager.registerEvent(
            "publish_click", "current_page", ReportManager.AliasedName("media_type", "type"), "from"
        )
        val screen = Screen()
        ReportManager.enterPage("home")
        ReportManager.enterPage("publish")
        ReportManager.putParam("from", "album")
        ReportManager.putParam("media_type", "video", screen)

        ReportManager.reportEvent("publish_click", screen)
        // An event that was never registered produces nothing. The assertion below expects exactly
        // one entry.
        ReportManager.reportEvent("not_registered", screen)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf("publish_click" to mapOf("current_page" to "publish", "type" to "video", "from" to "album")),
            reported
        )
        assertEquals("home", ReportManager.getPreviousPage())

        // the owner's params go with it; the page goes back to the one below
        screen.registry.currentState = Lifecycle.State.DESTROYED
        ReportManager.exitPage("publish")
        // The owner is now destroyed, so "type" is expected as "" rather than dropped. The data
        // passed here overrides the global "from" value ("album" becomes "camera"). After
        // exitPage, "current_page" falls back to "home".
        ReportManager.reportEventWithData("publish_click", mapOf("from" to "camera"), screen)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            "publish_click" to mapOf("current_page" to "home", "type" to "", "from" to "camera"),
            reported.last()
        )
    }
}
