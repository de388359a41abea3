/*
 * Keeps an in-memory log of JSB calls, JSB callback results and global events for each container
 * ID. All three record methods stamp the current time and go through addEvent, which posts the
 * insertion to the main thread. An event therefore shows up in getEvents only after that posted
 * task has run. wrapCallback wraps a Callback so that each invocation is forwarded and then logged
 * with its arguments.
 */
package com.lm.components.lynx.debug.events

import com.lm.components.lynx.LynxRuntimeInitializer
import com.zenlafen.react.bridge.Callback
import org.json.JSONArray

class EventRecorder {
    /**
     * A container's list is created on its first recorded event and is only changed inside
     * main-thread posts.
     */
    private val eventsByContainer = mutableMapOf<String, MutableList<LogcatEvent>>()

    fun recordJsbEvent(
        containerID: String,
        event: String, params: Any?
    ) {
        addEvent(
            containerID,
            LogcatEvent(
                type = EventType.JSB,
                time = System.currentTimeMillis(),
                event = event,
                params = params
            )
        )
    }

    fun recordJsbCallbackEvent(
        containerID: String,
        event: String, params: Any?
    ) {
        addEvent(
            containerID,
            LogcatEvent(
                type = EventType.JSB_CALLBACK,
                time = System.currentTimeMillis(),
                event = event,
                params = params
            )
        )
    }

    fun recordGlobalEvent(
        containerID: String,
        event: String, params: Any?
    ) {
        addEvent(
            containerID,
            LogcatEvent(
                type = EventType.GLOBAL_EVENT,
                time = System.currentTimeMillis(),
                event = event,
                params = params
            )
        )
    }

    /**
     * Posting to the main thread keeps every change to the unsynchronized map on one thread.
     */
    private fun addEvent(containerID: String, event: LogcatEvent) {
        LynxRuntimeInitializer
            .instance.dependencies.threadHelper.postToMain {
                eventsByContainer.getOrPut(containerID) { mutableListOf() }.add(event)
            }
    }

    /**
     * An unknown ID gets a fresh empty list. A known ID gets the live list, which later posts keep
     * appending to.
     */
    fun getEvents(containerID: String): List<LogcatEvent> {
        return eventsByContainer[containerID] ?: mutableListOf()
    }

    fun wrapCallback(containerID: String, event: String, callback: Callback): Callback {
        return RecordingCallback(containerID, event, callback)
    }

    /**
     * Inner, so it can log through the enclosing recorder's recordJsbCallbackEvent.
     */
    private inner class RecordingCallback(
        val containerID: String, val event: String, val callback: Callback
    ) : Callback {

        override fun invoke(vararg args: Any?) {
            // The wrapped callback runs first, so if it throws, nothing is recorded.
            callback.invoke(*args)
            recordJsbCallbackEvent(containerID,
                event,
                JSONArray().apply {
                    // Arguments are stored as given, in order: invoke("ok", 1) records ["ok",1].
                    args.forEach { put(it) }
                })
        }
    }
}
