/*
 * A deferred task that appends one clickable item to a given vertical group; tapping that item
 * makes the activity's popup overlay visible, and the Go and popup listeners later hide it again.
 */
package com.lm.components.lynxdevtools

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.lm.components.lynxdevtools.widget.SchemaItemView

internal class AddSchemaItemRunnable(private val group: LinearLayout, private val activity: LynxDevToolsActivity): Runnable {
    override fun run() {
        val schemaItem = SchemaItemView(group.context)
        schemaItem.setText("schema打开Playground")
        schemaItem.setOnClickListener(View.OnClickListener {
            val windowRoot = activity.findViewById<FrameLayout>(R.id.popupWindow)
            windowRoot.visibility = View.VISIBLE
        })
        group.addView(schemaItem)
    }
}
