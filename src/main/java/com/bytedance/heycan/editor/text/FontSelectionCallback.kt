package com.bytedance.heycan.editor.text

/**
 * Callbacks for whether a font is selected, which index, and reset.
 */
interface FontSelectionCallback {
    fun onStateChanged(hasSelection: Boolean)
    fun onIndexChanged(index: Int)
    fun onReset()
}
