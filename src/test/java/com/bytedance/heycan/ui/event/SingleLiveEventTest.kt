/*
 * Checks SingleLiveEvent's delivery rules. A dispatched value reaches a value observer and an
 * action observer once each, and it is not replayed to an observer that registers later. Values
 * posted from a background thread arrive on the main looper in the order posted, with none lost.
 */
package com.bytedance.heycan.ui.event

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SingleLiveEventTest {

    @Test
    fun anEventReachesEachObserverOnceAndIsNotReplayed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val event = SingleLiveEvent<String>()
        val seen = mutableListOf<String?>()
        var actions = 0
        event.observe(activity) { seen.add(it) }
        event.observeAction(activity) { actions++ }

        event.dispatchValue("saved")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<String?>("saved"), seen)
        assertEquals(1, actions)

        // a later observer does not get the settled event
        val late = mutableListOf<String?>()
        event.observe(activity) { late.add(it) }
        assertEquals(emptyList<String?>(), late)

        // posted from another thread, it arrives on the main looper
        Thread { event.postDispatchValue("uploaded") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<String?>("saved", "uploaded"), seen)
        assertEquals(listOf<String?>("uploaded"), late)

        // two posts in a row both arrive, in order
        Thread { event.postDispatchValue("a"); event.postDispatchValue("b") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<String?>("saved", "uploaded", "a", "b"), seen)
    }
}
