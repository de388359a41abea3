/*
 * Event sink LogInitializer uses to record the log init step.
 */
package com.lm.components.log

interface EventReporter {
    fun report(eventName: String, params: Map<String, String>?)
}
