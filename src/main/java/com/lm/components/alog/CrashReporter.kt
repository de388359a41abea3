package com.lm.components.alog

import com.bytedance.crash.d_2

/**
 * CrashReporter reports an unexpected exception to the crash SDK
 */
class CrashReporter internal constructor() {

    /**
     * Hands the throwable straight to the crash SDK with no filtering.
     */
    fun report(throwable: Throwable?) {
        d_2.a(throwable)
    }
}
