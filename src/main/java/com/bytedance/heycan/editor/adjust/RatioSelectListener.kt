/*
 * Receives each ratio choice, flagged true when it was set from import params.
 */
package com.bytedance.heycan.editor.adjust

interface RatioSelectListener {
    fun onRatioSelected(ratioType: RatioType, suppressRatioEvent: Boolean)
}
