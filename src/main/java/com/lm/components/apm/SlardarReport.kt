/*
 * Event sink SlardarManager uses to record its init and start steps.
 */
package com.lm.components.apm

interface SlardarReport {
    fun report(eventName: String, params: Map<String, String>?)
}
