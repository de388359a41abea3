/*
 * Shows one app-wide toast at a time, with a custom centered layout, and moves the work to the
 * main thread when needed. showToast cancels the previous toast, inflates the layout from the
 * application context, and keeps the new Toast in a shared field. A LifecycleOwner that pauses
 * cancels that toast through its observer, and a main-thread handler clears the field 3000 ms
 * after the latest show. On API 25 the inflated view's mContext is swapped by reflection for a
 * wrapper chain that ends in a WindowManager wrapper, which reports added and removed views to
 * ViewAnchor.
 */
package com.bytedance.heycan.delegate

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Region
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bytedance.helios.sdk.anchor.ViewAnchor
import com.bytedance.heycan.R
import com.bytedance.heycan.util.thread.MainThreadUtils

object ToastUtils {
    /**
     * The current toast. Each show replaces it, and the delayed handler callback sets it to null,
     * so a pause after that clear cancels nothing.
     */
    private var toast: Toast? = null
    /**
     * Bound to the main looper, so the clearing callback runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val pauseObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            toast?.cancel()
        }
    }

    /**
     * When called off the main thread, showToast runs later from a post, so by then the Activity
     * may be finishing, and showToast checks for that.
     */
    fun show(context: Context, text: String, duration: Int = Toast.LENGTH_SHORT) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast(context, text, duration)
        } else {
            MainThreadUtils.postOnMainThread {
                showToast(
                    context,
                    text,
                    duration
                )
            }
        }
    }

    fun showToast(context: Context, text: String, duration: Int) {
        // A finishing Activity gets neither a toast nor an observer.
        if (context is Activity && context.isFinishing) {
            return
        }
        // The owner gets one shared observer that cancels whatever toast is current when it pauses,
        // even one shown later from elsewhere.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(pauseObserver)
        }
        // Inflated from the application context, so the view's context is the application context
        // rather than the caller's.
        val view = createToastView(context.applicationContext)
        // Cancelling before replacing keeps at most one toast from this object on screen.
        toast?.cancel()
        toast = Toast(context.applicationContext)
        // bindText works through the toast field, so it must run after the new Toast is assigned.
        bindText(text, view)
        toast?.setDuration(duration)
        toast?.show()
        // Drops any pending clear from an earlier show, so the field is cleared 3000 ms after the
        // latest show. Shows at 0 ms and 2000 ms clear it at 5000 ms, not at 3000 ms.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(
            {
                toast = null
            },
            3000
        )
    }

    private fun createToastView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null)
        injectContext(view, view.context)
        return view
    }

    private fun bindText(text: String, view: View) {
        toast?.setView(view)
        val textView = view.findViewById<TextView>(
            R.id.toast_text
        )
        textView?.text = text
        toast?.setGravity(Gravity.CENTER, 0, 0)
    }

    // On API 25 the toast's window manager is wrapped so that a BadTokenException in addView is only logged
    private fun injectContext(view: View, context: Context) {
        // N_MR1 is API 25; on other versions the view keeps its own context. If the reflective
        // write throws, the error is swallowed and the view is left unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                val field_mContext = View::class.java.getDeclaredField("mContext")
                field_mContext.isAccessible = true
                field_mContext[view] = ToastContext(context)
            } catch (throwable: Throwable) {
            }
        }
    }

    /**
     * Overrides only getApplicationContext; every other call goes to the base context.
     */
    private class ToastContext(base: Context) : ContextWrapper(base) {

        override fun getApplicationContext(): Context {
            return AppContextWrapper(baseContext.applicationContext)
        }

        private class AppContextWrapper(base: Context) : ContextWrapper(base) {

            /**
             * Only WINDOW_SERVICE is wrapped, and each request gets a new wrapper around the real
             * manager.
             */
            override fun getSystemService(name: String): Any? {
                return if (Context.WINDOW_SERVICE == name) {
                    WindowManagerWrapper(baseContext.getSystemService(name) as WindowManager)
                } else {
                    super.getSystemService(name)
                }
            }
        }

        /**
         * Forwards each WindowManager call to the wrapped manager; addView and removeView first
         * pass the view to ViewAnchor.
         */
        private class WindowManagerWrapper(val windowManager: WindowManager) : WindowManager {
            companion object {}

            override fun getDefaultDisplay(): Display {
                return windowManager.defaultDisplay
            }

            override fun addView(view: View, params: ViewGroup.LayoutParams) {
                try {
                    windowManager.addViewSafely(view, params)
                } catch (ex: WindowManager.BadTokenException) {
                    AppLogger.logWarning("WindowManagerWrapper", "addView: $ex")
                }
            }

            override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
                return windowManager.updateViewLayout(view, params)
            }

            override fun removeView(view: View) {
                windowManager.removeViewSafely(view)
            }

            override fun removeViewImmediate(view: View) {
                return windowManager.removeViewImmediate(view)
            }

            override fun requestAppKeyboardShortcuts(receiver: WindowManager.KeyboardShortcutsReceiver, deviceId: Int) {
                windowManager.requestAppKeyboardShortcuts(receiver, deviceId)
            }

            override fun getCurrentImeTouchRegion(): Region {
                return windowManager.currentImeTouchRegion
            }

            /**
             * ViewAnchor is told about the view before the real removal happens.
             */
            private fun WindowManager.removeViewSafely(view: View) {
                ViewAnchor.onRemoveView(arrayOf<Any>(view))
                removeView(view)
            }

            private fun WindowManager.addViewSafely(
                view: View,
                params: ViewGroup.LayoutParams
            ) {
                ViewAnchor.onAddView(arrayOf<Any>(view, params))
                addView(view, params)
            }
        }
    }
}
