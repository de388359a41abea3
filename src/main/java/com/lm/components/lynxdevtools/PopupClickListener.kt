/*
 * Hides the popup overlay whenever the overlay itself is clicked, which is the same step
 * GoClickListener takes after a successful jump.
 */
package com.lm.components.lynxdevtools

import android.view.View
import android.widget.FrameLayout

internal class PopupClickListener(activity: LynxDevToolsActivity) : View.OnClickListener {
    private var activity: LynxDevToolsActivity

    init {
        this.activity = activity
    }

    override fun onClick(view: View?) {
        val popup = activity.findViewById<FrameLayout>(R.id.popupWindow)
        popup.visibility = View.GONE
    }

}
