package com.lm.components.push.api

/**
 * Receives the push module's failures; every member has a default, so the app overrides what it
 * watches.
 */
interface PushMonitor {
    fun onError(tag: String, throwable: Throwable?) {}
}
