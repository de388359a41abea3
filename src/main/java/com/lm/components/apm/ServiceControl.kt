/*
 * Start and stop hooks, driven by SlardarManager's ApmStartCallback.
 */
package com.lm.components.apm

interface ServiceControl {
    fun start()

    fun stop()
}
