/*
 * One recorded event: its kind, a timestamp in epoch milliseconds, its name and raw params.
 */
package com.lm.components.lynx.debug.events

data class LogcatEvent(
    val type: EventType,
    val time: Long,
    val event: String,
    val params: Any?
)
