/*
 * Times a block via use: the clock starts at construction, and close dispatches the event when
 * forced or longer than 1 ms.
 */
package com.bytedance.helios.api.consumer

data class PerfEvent(
        val methodName: String = "",
        var methodTimeCost: Long = 0L,
        val forceReport: Boolean = false
) : Event, AutoCloseable {
    private val startTime = System.currentTimeMillis()
    override fun close() {
        methodTimeCost = System.currentTimeMillis() - startTime
        if (forceReport || methodTimeCost > 1) {
            EventDispatcher.dispatchPerfEvent(this)
        }
    }
}
