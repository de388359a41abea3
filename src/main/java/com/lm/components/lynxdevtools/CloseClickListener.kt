/*
 * Closes the dev tools screen by finishing the given activity, whichever view was clicked.
 */
package com.lm.components.lynxdevtools

import android.view.View

internal class CloseClickListener(activity: LynxDevToolsActivity) : View.OnClickListener {
    private var activity: LynxDevToolsActivity

    init {
        this.activity = activity
    }

    override fun onClick(view: View?) {
        activity.finish()
    }

}
