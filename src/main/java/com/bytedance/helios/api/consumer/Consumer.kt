/*
 * Receives the events EventDispatcher hands out, such as PrivacyEvent.
 */
package com.bytedance.helios.api.consumer

interface Consumer {
    fun onEvent(aEvent: Event)
}
