package com.bytedance.dreamworks

/**
 * Called by the native engine after each frame it has drawn.
 */
interface IRenderCallback {
    fun onRender()
}
