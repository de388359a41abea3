package com.lm.components.apm

import com.bytedance.apm.trace.b.b_2

/**
 * A scene trace: start() marks its beginning, stop() reports how long the scene took.
 */
class ApmTrace(private val trace: b_2) {
    fun start() {
        trace.a()
    }

    fun stop() {
        trace.b()
    }
}
