package com.bytedance.sdk.bytebridge.base.util

import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.bytebridge.base.registry.BridgeRegistry

/**
 * Single process-wide instance, so getRegistry always hands every caller the same BridgeRegistry.
 */
object BridgeHelper {

    private val registry: BridgeRegistry = BridgeRegistry()

    fun getRegistry(): BridgeRegistry {
        return registry
    }

    /**
     * Text after the last dot, e.g. "app.share.open" gives "open"; a name without dots comes back
     * whole.
     */
    fun lastSegment(bridgeName: String): String {
        return bridgeName.split("\\.".toRegex()).toTypedArray()[bridgeName.split("\\.".toRegex())
            .toTypedArray().size - 1]
    }

    /**
     * Work posted here runs on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Check if the current thread is the main thread.
     *
     *
     * This utility function verifies whether the current thread is the main thread using two checks:
     * 1. Compares the current Looper with the main Looper using equals() for object identity
     * 2. Compares the current thread with the main thread using equals() for object identity
     *
     * The function returns true only if both checks pass, ensuring accurate detection
     * of main thread execution.
     *
     * @return true if current thread is main thread, false otherwise
     */
    fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper() && Looper.getMainLooper()
            .thread == Thread.currentThread()
    }
}
