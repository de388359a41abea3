/*
 * Handles the Go button: reads the typed schema, opens it in debug mode through DevToolsHelper and
 * hides the popup, or shows a short toast when the field is empty.
 */
package com.lm.components.lynxdevtools

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast

internal class GoClickListener(activity: LynxDevToolsActivity) : View.OnClickListener {
    private var activity: LynxDevToolsActivity

    init {
        this.activity = activity
    }

    override fun onClick(view: View?) {
        val lynxSchema = activity.findViewById<EditText>(R.id.lynxSchemaEditText)
        val url = lynxSchema.text
        // Null or zero-length text takes the toast branch, but whitespace-only text is not empty
        // here, so it is still sent.
        if (!url.isNullOrEmpty()) {
            DevToolsHelper.gotoDebugMode(activity, url.toString())
            // close popup after jump
            val popup = activity.findViewById<FrameLayout>(R.id.popupWindow)
            popup.visibility = View.GONE
        } else {
            Toast.makeText(activity, "请输入schema", Toast.LENGTH_SHORT).show()
        }
    }
}
