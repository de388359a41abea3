/*
 * Checks, under Robolectric, that the publish service answers broadcasts sent to its receiver
 * action. A show action puts the service in the foreground with a progress notification, and a
 * hide action stops the foreground. Destroying the service unregisters its receiver. Each
 * broadcast is followed by idling the main looper, since the receiver runs only once the queued
 * delivery is drained.
 */
package com.bytedance.heycan.publish.upload.task

import android.content.Intent
import com.bytedance.heycan.publish.PublishTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PublishServiceTest {

    @After
    fun tearDown() {
        // Runs after each test so the shared host state built by PublishTestHost.setUp does not
        // carry over into the next test.
        PublishTestHost.tearDown()
    }

    @Test
    fun broadcastShowsTheProgressNotificationAndHidesIt() {
        val app = PublishTestHost.setUp()
        val controller = Robolectric.buildService(PublishService::class.java).create()
        val service = controller.get()

        // setPackage makes the broadcast explicit to the app's own package, so it reaches the
        // receiver the service holds once create() has run.
        app.sendBroadcast(Intent(PublishService.RECEIVER_ACTION).setPackage(app.packageName)
            .putExtra("action", PublishService.ACTION_SHOW_NOTIFICATION))
        ShadowLooper.idleMainLooper()

        val shadow = shadowOf(service)
        assertEquals(10010, shadow.lastForegroundNotificationId)
        // no task is pending or failed: the notification says all is done
        assertEquals("All uploads done", shadow.lastForegroundNotification.extras.getString("android.title"))
        assertTrue(service.foregroundShown)

        app.sendBroadcast(Intent(PublishService.RECEIVER_ACTION).setPackage(app.packageName)
            .putExtra("action", PublishService.ACTION_HIDE_NOTIFICATION))
        ShadowLooper.idleMainLooper()
        assertTrue(shadow.isForegroundStopped)
        assertTrue(!service.foregroundShown)

        // once the system destroys the service, its receiver is gone
        controller.destroy()
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(PublishService.RECEIVER_ACTION) })
    }
}
