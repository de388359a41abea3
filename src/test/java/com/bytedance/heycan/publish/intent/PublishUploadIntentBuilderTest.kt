/*
 * Opens the upload queue with an intent whose builder was given a clip circle, as the home badge
 * does. The clip circle turns on the clip container's clipping. A back press then starts closing
 * the circle, and the activity finishes only after the main looper has run the closing for up to a
 * second.
 */
package com.bytedance.heycan.publish.intent

import android.os.Looper
import com.bytedance.heycan.publish.PublishTestHost
import com.bytedance.heycan.publish.upload.PublishUploadActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PublishUploadIntentBuilderTest {

    @After
    fun tearDown() {
        PublishTestHost.tearDown()
    }

    @Test
    fun queueOpenedFromTheHomeBadgeRevealsFromTheCircleAndHidesBeforeFinishing() {
        val app = PublishTestHost.setUp()
        val intent = PublishUploadIntentBuilder.create(app).apply { setClipCircle(100F, 200F, 24) }.build()

        val activity = Robolectric.buildActivity(PublishUploadActivity::class.java, intent).setup().get()
        assertTrue(activity.binding.clipContainer.isEnableClip)

        activity.onBackPressedDispatcher.onBackPressed()
        // the screen stays until the circle has closed again
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }
}
