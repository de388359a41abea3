/*
 * Implements c_2 so that its a() simply runs the supplied function.
 */
package com.lm.components.alog

import com.bytedance.crash.a.c_2

internal class FlushCallbackAdapter(private val flushAlogDataToFile: () -> Unit) : c_2 {
    override fun a() {
        flushAlogDataToFile()
    }
}
