/*
 * Host hook that starts frame-rate tracking and reports it under a scene name.
 */
package com.bytedance.heycan.publish.api

interface FpsTracker {

    fun start()

    fun report(scene: String)
}
