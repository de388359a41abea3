/*
 * Checks the privacy events that the detectors raise for API calls. eventsOf adds a handler to
 * EventDispatcher that keeps only events whose id is in the given set, and returns their queue.
 * Handlers added there are never removed, so each test filters by its own ids. The first test
 * makes a media store query through ImageRepository; the second calls
 * AudioRecordDetector.onApiInvoked directly with API ids.
 */
package com.bytedance.helios.sdk.detector

import android.Manifest
import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.bytedance.helios.api.consumer.EventDispatcher
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.consumer.PrivacyEventHandler
import com.bytedance.heycan.mediaselector.ImageRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SensitiveApiDetectorTest {

    private fun eventsOf(vararg ids: Int): LinkedBlockingQueue<PrivacyEvent> {
        val events = LinkedBlockingQueue<PrivacyEvent>()
        EventDispatcher.addHandler(object : PrivacyEventHandler {
            override fun handle(event: PrivacyEvent) {
                if (event.id in ids) events.add(event)
            }
        })
        return events
    }

    @Test
    fun aMediaStoreQueryIsReportedAsAnAlbumRead() {
        val events = eventsOf(240004)
        val app: Application = RuntimeEnvironment.getApplication()
        // Grants the storage read permission before the repository queries the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        ImageRepository.getInstance(app).loadMediaDirs()

        val event = events.poll(5, TimeUnit.SECONDS)!!
        assertEquals("album", event.permissionType)
        assertEquals("cp.album SensitiveApiException", event.eventType)
        // The event's throwable starts at the ContentResolver_query frame in cp.kt, not at the
        // repository code that called it.
        assertEquals("ContentResolver_query", event.throwable!!.stackTrace[0].methodName)
        assertEquals("cp.kt", event.throwable!!.stackTrace[0].fileName)
    }

    @Test
    fun audioRecordCallsAreReportedWithTheCallsTheyBelongTo() {
        val events = eventsOf(100401, 100404, 102202)
        fun invoke(id: Int) = AudioRecordDetector.onApiInvoked(null, null, null, id, 0L, false, "test")

        // a stop goes with its start
        invoke(100401)
        assertEquals(listOf(100400), events.poll(5, TimeUnit.SECONDS)!!.extras["RelatedIds"])

        // a failed stop is reported once, however often it happens
        invoke(100404)
        invoke(100404)
        // a failed release stands for both starts
        invoke(102202)
        assertEquals(100404, events.poll(5, TimeUnit.SECONDS)!!.id)
        val release = events.poll(5, TimeUnit.SECONDS)!!
        assertEquals(102202, release.id)
        assertEquals(listOf(100400, 100402), release.extras["RelatedIds"])
        // No third event comes: the repeated 100404 was not reported a second time.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS))
    }
}
