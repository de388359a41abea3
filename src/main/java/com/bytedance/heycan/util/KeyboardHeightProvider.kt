package com.bytedance.heycan.util

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import java.util.LinkedList

/**
 * 键盘高度提供者
 *
 * 监听键盘状态变化
 *
 * @param activityRootView window root view
 * @param keyboardOpen true if at start the keyboard is open
 */
class KeyboardHeightProvider(activityRootView: View, keyboardOpen: Boolean = false) :
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 键盘监听器，keyboard changed states listener
     */
    interface KeyboardListener {
        /**
         * 监听键盘开
         */
        fun onKeyboardOpened(height: Int)

        /**
         * 监听键盘关
         */
        fun onKeyboardClosed()
    }

    private val visibleFrame = Rect()

    private val listeners = LinkedList<KeyboardListener>()

    private var activityRootView: View
    private var keyboardOpen: Boolean
    private var keyboardHeight: Int = 0

    init {
        this.activityRootView = activityRootView
        this.keyboardOpen = keyboardOpen
        // Registered at construction. Passing keyboardOpen avoids a false open event when the
        // keyboard is already up.
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        activityRootView.getWindowVisibleDisplayFrame(visibleFrame)
        // Root height minus visible frame height; for example, 2400 − 1500 gives 900px as the
        // reported height. Any area outside the visible frame counts toward it.
        val heightDifference = activityRootView.rootView.height - (visibleFrame.bottom - visibleFrame.top)
        // Listeners hear only transitions. A difference of exactly 100dp changes neither state.
        if (!keyboardOpen && heightDifference > dpToPx(100f)) {
            keyboardOpen = true
            notifyKeyboardOpened(heightDifference)
        } else if (keyboardOpen && heightDifference < dpToPx(100f)) {
            keyboardOpen = false
            notifyKeyboardClosed()
        }
    }

    fun addListener(listener: KeyboardListener) {
        listeners.add(listener)
    }

    /**
     * Propagate event of opened keyboard to listeners
     */
    private fun notifyKeyboardOpened(height: Int) {
        keyboardHeight = height
        // Listeners are called in the order they were added.
        listeners.forEach { listener ->
            listener.onKeyboardOpened(height)
        }
    }

    /**
     * Propagate event of hidden keyboard to listeners
     */
    private fun notifyKeyboardClosed() {
        listeners.forEach { listener -> listener.onKeyboardClosed() }
    }

    /**
     * Convert device independent pixels to real pixels.
     *
     * @param dp Device independent pixel value
     */
    private fun dpToPx(dp: Float): Int {
        // Rounds to the nearest pixel: 100dp at density 2.625 gives 263px. This uses the system
        // display density, not the view's resources.
        return (dp * density + 0.5).toInt()
    }

    /**
     * System display density
     */
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density
}
