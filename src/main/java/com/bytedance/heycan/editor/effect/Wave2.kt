/*
 * Pairs a wave sample value with its time in milliseconds.
 */
package com.bytedance.heycan.editor.effect

data class Wave2(
    val value: Int,
    val timeMs: Long
) {
    override fun toString(): String = "Wave(value=$value, timeMs=$timeMs)"
}
