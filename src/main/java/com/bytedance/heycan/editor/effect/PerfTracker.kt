package com.bytedance.heycan.editor.effect

/**
 * Host hook that measures frame rate over a named scene, from start until stop.
 */
interface PerfTracker {
  fun start(scene: String)
  fun stop()
}
