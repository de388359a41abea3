package com.lm.components.network.network

/**
 * A running request that its caller may cancel from another thread.
 */
interface CancelableCall {
    fun cancel()
}
