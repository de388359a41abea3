package com.lm.components.push

/**
 * Java access to the push settings the app registered.
 */
object PushConfig {
    /**
     * The activity a notification opens: the receiver class of the push settings.
     */
    @JvmStatic
    fun getLaunchActivityClass(): Class<*>? = PushSdk.config?.getReceiverClass()
}
