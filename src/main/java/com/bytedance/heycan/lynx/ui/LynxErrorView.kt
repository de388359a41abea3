/*
 * Error view that inflates lynx_error_layout into itself and calls retryCallback when its content
 * view is clicked; all three constructors repeat this same setup.
 */
package com.bytedance.heycan.lynx.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bytedance.heycan.R

class LynxErrorView : FrameLayout {

    /**
     * Null until the owner sets it; a click with no callback does nothing.
     */
    var retryCallback: (() -> Unit)? = null

    constructor(context: Context): super(context) {
        View.inflate(context, R.layout.lynx_error_layout, this)
        findViewById<View>(R.id.content)!!.setOnClickListener {
            retryCallback?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.lynx_error_layout, this)
        findViewById<View>(R.id.content)!!.setOnClickListener {
            retryCallback?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.lynx_error_layout, this)
        findViewById<View>(R.id.content)!!.setOnClickListener {
            retryCallback?.invoke()
        }
    }

}
