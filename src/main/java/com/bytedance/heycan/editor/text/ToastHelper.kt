/*
 * Shows one custom-layout toast at a time, with the given text formatted into a string resource,
 * and cancels any earlier toast before showing the next. When the caller is a LifecycleOwner, a
 * shared observer cancels the current toast when that owner pauses.
 */
package com.bytedance.heycan.editor.text

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bytedance.heycan.R

object ToastHelper {

    private lateinit var toast: Toast

    private val pauseObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            toast.cancel()
        }
    }

    fun showToast(string: String, context: Context) {
        var realContext = context
        if (realContext is Activity) {
            // A finishing Activity gets no toast and no observer.
            if (realContext.isFinishing) {
                return
            }
        }
        if (realContext is LifecycleOwner) {
            realContext!!.lifecycle.addObserver(pauseObserver)
        }
        // The toast and its resources come from the application context; the caller's context is
        // used only for the finishing check and the observer.
        realContext = realContext.getApplicationContext()

        if (::toast.isInitialized) {
            toast.cancel()
        }
        //注册toast
        toast = Toast(realContext)
        val wm = realContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val height = wm.defaultDisplay.height
        //设置toast显示的位置
        toast.setGravity(Gravity.TOP, 0, height / 2)
        //设置toast显示时间长短
        toast.setDuration(Toast.LENGTH_SHORT)
        //设置toast使用自定义布局
        val view = LayoutInflater.from(realContext).inflate(R.layout.custom_toast, null)
        val textView = view.findViewById<View>(R.id.toast_text) as TextView
        textView.text = String.format(realContext.getResources().getString(R.string.please_select_text), string)
        toast.view = view
        toast.show()
        toast.view = null
    }
}
