/*
 * Wires a consumer, a privacy event handler and a bridge event fetcher into EventDispatcher. It
 * then feeds rule changes through RuleEventDispatcher and checks the events that reach the
 * consumer. Events are taken from a blocking queue with a five-second timeout, so delivery need
 * not happen on the test thread.
 */
package com.bytedance.helios.api.consumer

import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.config.RuleInfo
import com.bytedance.helios.sdk.rule.RuleEventDispatcher
import com.bytedance.helios.sdk.rule.condition.RuleNameCondition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventDispatcherTest {

    @Test
    fun privacyEventsPassTheHandlersAndRuleTogglesOnTheirWayToTheConsumers() {
        val received = LinkedBlockingQueue<PrivacyEvent>()
        EventDispatcher.addConsumer(object : Consumer {
            override fun onEvent(aEvent: Event) {
                if (aEvent is PrivacyEvent) received.add(aEvent)
            }
        })
        // The condition is built for the rule named below and run on each event by the handler;
        // its return value is not used.
        val condition = RuleNameCondition("camera_in_background")
        EventDispatcher.addHandler(object : PrivacyEventHandler {
            override fun handle(event: PrivacyEvent) {
                condition.matches(event, ApiInfo())
            }
        })
        EventDispatcher.setJsbEventFetcher(object : JsbEventFetcher() {
            override val jsbEvents = listOf(JsbEvent("https://web.example/a", "camera", "open"))
            override fun addJsbEvent(jsbEvent: JsbEvent) {}
        })
        // Registers rule camera_in_background over API id 100700 only; it stays off until toggled.
        RuleEventDispatcher.dispatchRuleChange(RuleInfo("camera_in_background", listOf(100700)))

        // the rule is off: the event passes untagged, with the bridge calls that led to it
        EventDispatcher.dispatchPrivacyEvent(PrivacyEvent(100700, "api_call"))
        val first = received.poll(5, TimeUnit.SECONDS)!!
        assertTrue(first.ruleNames.isEmpty())
        assertEquals("jsb", first.source)
        assertEquals("open", first.jsbEvents!!.single().methodName)

        // switched on, the rule tags events of its APIs only
        RuleEventDispatcher.dispatchRuleToggle("camera_in_background", true)
        EventDispatcher.dispatchPrivacyEvent(PrivacyEvent(100700, "api_call"))
        // 240004 is not in the rule's API list, so it arrives untagged; the queue gives the two
        // events back in the order they were sent.
        EventDispatcher.dispatchPrivacyEvent(PrivacyEvent(240004, "api_call"))
        assertEquals(setOf("camera_in_background"), received.poll(5, TimeUnit.SECONDS)!!.ruleNames)
        assertTrue(received.poll(5, TimeUnit.SECONDS)!!.ruleNames.isEmpty())
    }
}
