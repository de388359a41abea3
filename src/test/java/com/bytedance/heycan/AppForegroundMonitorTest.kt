/*
 * Checks that the foreground monitor reports the app going to foreground once and to background
 * once while two activities come and go, and that it tracks the current activity. The monitor is
 * static state. The test registers it, adds a listener and a background callback, and then drives
 * two activities through their lifecycles. It reads back the recorded events, the background count
 * and the activity the monitor holds.
 */
package com.bytedance.heycan

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A sandbox without the app's start (a plain Application): the test sets up what the app's start
// sets up once per class loader.
@Config(application = Application::class,
    instrumentedPackages = ["com.bytedance.dreamworks.", "com.bytedance.heycan.codec.", "com.lm.components.push."])
class AppForegroundMonitorTest {

    @Test
    fun tellsForegroundAndBackgroundOnceAcrossActivities() {
        val app = RuntimeEnvironment.getApplication()
        AppForegroundMonitor.register(app)
        // A second registration must not double the callbacks: the asserts below expect a single
        // true and a background count of 1.
        AppForegroundMonitor.register(app)
        val events = mutableListOf<Boolean>()
        val listener: (Boolean) -> Unit = { events.add(it) }
        AppForegroundMonitor.addForegroundListener(listener)
        var backgrounds = 0
        AppForegroundMonitor.onBackgroundCallback = { backgrounds++ }

        val first = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val second = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        assertSame(second.get(), AppForegroundMonitor.currentActivity.get())
        // The first activity stops while the second still runs, so the app stays in the foreground
        // and events holds only the first start's true.
        first.pause().stop()
        assertEquals(listOf(true), events)

        second.pause().stop()
        assertEquals(listOf(true, false), events)
        assertEquals(1, backgrounds)

        second.destroy()
        // Once destroyed, the activity is no longer held as current.
        assertNull(AppForegroundMonitor.currentActivity.get())
        AppForegroundMonitor.removeForegroundListener(listener)
        // The listener has been removed, so restarting the first activity adds no event.
        first.start()
        assertEquals(listOf(true, false), events)
    }
}
