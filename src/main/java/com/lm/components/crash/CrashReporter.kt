/*
 * Receives named events with optional string parameters, such as NpthManager's init step.
 */
package com.lm.components.crash

interface CrashReporter {
    fun reportEvent(eventName: String, params: Map<String, String>?)
}
