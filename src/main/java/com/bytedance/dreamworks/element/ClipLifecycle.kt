/*
 * Lifecycle contract for clips: attach, detach, release, plus their native handle.
 */
package com.bytedance.dreamworks.element

interface ClipLifecycle {
    fun onAttach()
    fun onDetach()
    val nativeHandle: Long
    fun release()
}
