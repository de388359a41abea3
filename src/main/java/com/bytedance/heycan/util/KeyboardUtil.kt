/*
 * Tracks soft-keyboard visibility in a shared flag and toggles the input method. Once
 * KeyboardVisibilityListener is attached to a root view, it recomputes visibility on each global
 * layout, writes the result to softInputShown and calls onVisibilityChanged only when the value
 * changes. hideSoftInput and showSoftInput act only when the flag holds the opposite known state,
 * so they do nothing while it is still null.
 */
package com.bytedance.heycan.util

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {

    var softInputShown: Boolean? = null //当前软键盘展示状态值

    fun hideSoftInput(context: Context) {
        if (softInputShown == true) {
            softInputShown = false
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // toggleSoftInput flips the current state rather than setting it, which is why the
            // flag is checked and updated first.
            imm?.toggleSoftInput(0, 0) //隐藏软键盘
        }
    }

    fun showSoftInput(context: Context) {
        if (softInputShown == false) { //避免重复显示输入法
            softInputShown =true
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0) //显示软键盘
        }
    }

    fun isKeyboardShown(rootView: View): Boolean {
        val softKeyboardHeight = 100
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val dm = rootView.resources.displayMetrics
        // This is the gap in px between the view's bottom and the visible frame's bottom; anything
        // over 100dp counts as shown, e.g. 300 px at density 3.0.
        val heightDiff = rootView.bottom - r.bottom
        return heightDiff > softKeyboardHeight * dm.density
    }

    abstract class KeyboardVisibilityListener : ViewTreeObserver.OnGlobalLayoutListener {

        @JvmField
        var rootView: View? = null
        private var lastVisibility: Boolean? = null
        @JvmField
        var viewTreeObserver: ViewTreeObserver? = null

        override fun onGlobalLayout() {
            if (rootView != null) {
                softInputShown = isKeyboardShown(rootView!!)
                // lastVisibility starts null, so the first layout always reports, even when the
                // keyboard is hidden.
                if (softInputShown != lastVisibility) {
                    lastVisibility = softInputShown
                    onVisibilityChanged(softInputShown!!)
                }
            }
        }

        fun attach(root: View) {
            this.rootView = root
            root.viewTreeObserver.addOnGlobalLayoutListener(this)
            // Kept so that detach removes the listener from the observer it was added to while that observer is still alive.
            viewTreeObserver = root.viewTreeObserver
            Log.i("Keyboard123", " start rootView: $rootView, viewTreeObserver: ${this.rootView?.viewTreeObserver}")
        }

        fun detach() {
            // Prefers the observer stored at attach while it is alive, and otherwise falls back to
            // the root view's current observer.
            val observer = viewTreeObserver?.takeIf { it.isAlive } ?: rootView?.viewTreeObserver
            observer?.removeOnGlobalLayoutListener(this)
            rootView = null
            viewTreeObserver = null
        }

        abstract fun onVisibilityChanged(visible: Boolean)
    }
}
