/*
 * Boots the real HeycanApplication and checks what its cold start sets up. The app-wide singletons
 * point at the application, the bridge service is registered, and the lifecycle callbacks track
 * the current activity and the previous page as two activities start.
 */
package com.bytedance.heycan

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.developer.config.DeveloperEnvironment
import com.bytedance.heycan.init.sdk.web.HeycanBridgeService
import com.bytedance.heycan.util.report.ReportManager
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.bridge.api.BridgeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HeycanApplicationTest {

    @Test
    fun coldStartRunsTheAppInitAndWatchesTheActivities() {
        val app = RuntimeEnvironment.getApplication()
        // There is no @Config override, so the runner builds the manifest's application and its
        // onCreate has run before the test body.
        assertTrue(app is HeycanApplication)
        // AppInitializer.init ran from onCreate: app info, developer env and the web module are set up
        assertSame(app, AppInfo.application)
        assertSame(app, DeveloperEnvironment.application)
        assertTrue(ServiceManager.getService(BridgeService::class.java) is HeycanBridgeService)

        // the lifecycle callbacks: the foreground monitor and the page tracking
        val first = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertSame(second, AppForegroundMonitor.currentActivity.get())
        // Page tracking records a page as the activity's toString. Once the second activity
        // starts, the first becomes the previous page.
        assertEquals(first.toString(), ReportManager.getPreviousPage())
    }
}
