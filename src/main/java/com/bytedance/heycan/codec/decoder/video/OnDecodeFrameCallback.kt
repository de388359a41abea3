/*
 * Receives each decoded frame's timestamp and sync flag from the native decoder.
 */
package com.bytedance.heycan.codec.decoder.video

interface OnDecodeFrameCallback {
    fun onDecodeFrame(timestampMs: Int, sync: Boolean)
}
