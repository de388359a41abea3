/*
 * View helpers that set visibility through runOnMainThread so they can be called from any thread,
 * plus haptic feedback and fresh-id assignment.
 */
package com.bytedance.heycan.diff

import android.view.HapticFeedbackConstants
import android.view.View
import com.bytedance.heycan.util.thread.runOnMainThread

fun View.show() {
    runOnMainThread {
        visibility = View.VISIBLE
    }
}

fun View.hide() {
    runOnMainThread {
        // INVISIBLE keeps the view's layout space, while the GONE used by hideGone releases it.
        visibility = View.INVISIBLE
    }
}

fun View.hideGone() {
    runOnMainThread {
        visibility = View.GONE
    }
}

fun View.performFeedback() {
    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
}

object ViewKt2 {
    /**
     * Gives the view a fresh id and returns it.
     */
    fun <T : View> setId(view: T): T {
        view.id = View.generateViewId()
        return view
    }
}
