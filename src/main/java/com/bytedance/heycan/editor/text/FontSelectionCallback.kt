package com.bytedance.heycan.editor.text

/**
 * Callbacks for the play state, which index, and reset.
 */
interface FontSelectionCallback {
    fun onStateChanged(isPlaying: Boolean)
    fun onIndexChanged(index: Int)
    fun onReset()
}
