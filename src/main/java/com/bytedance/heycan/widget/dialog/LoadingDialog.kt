package com.bytedance.heycan.widget.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.bytedance.heycan.widget.LoadingView

/**
 * A loading spinner over the activity, with the text under it when one is given. It cannot be
 * cancelled by the user; the code that shows it dismisses it.
 */
class LoadingDialog(activity: Activity, private val text: String?) : AppCompatDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        val root = FrameLayout(context)
        root.addView(LoadingView(context))
        if (!text.isNullOrEmpty()) {
            root.addView(TextView(context).also { it.text = text }, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            ))
        }
        setContentView(root)
    }
}
