/*
 * Receives show and hide calls from the crop panel's visibility hint.
 */
package com.bytedance.heycan.editor.adjust

interface VisibilityListener {
    fun onShow()
    fun onHide()
}
