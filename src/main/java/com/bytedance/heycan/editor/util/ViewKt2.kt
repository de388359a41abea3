/*
 * Resolves the hosting Activity in this order: the view's own context, then one ContextWrapper's
 * base context, then the root view's context; returns null if none is an Activity.
 */
package com.bytedance.heycan.editor.util

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

/**
 * 获取当前view所在的Activity
 */
fun View.pickActivity(): Activity? = when {
    context is Activity -> context as Activity
    // Only one wrapper level is unwrapped; deeper nesting falls through to the root view check.
    context is ContextWrapper && (context as ContextWrapper).baseContext is Activity -> (context as ContextWrapper).baseContext as Activity
    else -> rootView.context as? Activity
}
