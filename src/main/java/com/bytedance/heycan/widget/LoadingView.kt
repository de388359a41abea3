/*
 * A frame layout that inflates the loading layout into itself on construction.
 */
package com.bytedance.heycan.widget

import android.content.Context
import android.widget.FrameLayout

import com.bytedance.heycan.R

class LoadingView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, R.layout.layout_loading, this)
    }
}
