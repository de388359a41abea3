/*
 * Holds one extracted point: an integer value and its time in milliseconds.
 */
package com.bytedance.heycan.codec.decoder.audio

data class Wave(val value: Int, val timeMs: Int)
