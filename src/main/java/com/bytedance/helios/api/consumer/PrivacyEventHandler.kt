package com.bytedance.helios.api.consumer

/**
 * Runs on each privacy event before the consumers get it, and may change it.
 */
interface PrivacyEventHandler {
    fun handle(event: PrivacyEvent)
}
