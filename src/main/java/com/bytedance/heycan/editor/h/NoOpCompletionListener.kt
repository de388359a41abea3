/*
 * Completion listener that does nothing when a MediaPlayer reaches its end.
 */
package com.bytedance.heycan.editor.h

import android.media.MediaPlayer

object NoOpCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        // No-op
    }
}
