package com.bytedance.heycan.util.error

object ThrowableHandler {
    /**
     * Every throwable passed here is dropped, with no logging or rethrow.
     */
    fun handle(throwable: Throwable) {
        // The throwable is ignored for now.
    }
}
