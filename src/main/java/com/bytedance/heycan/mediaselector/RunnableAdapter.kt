/*
 * Wraps a Kotlin lambda as a Runnable that invokes it on run.
 */
package com.bytedance.heycan.mediaselector

internal class RunnableAdapter(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
