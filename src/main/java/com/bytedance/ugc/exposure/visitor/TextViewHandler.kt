/*
 * Matches TextView instances and reports state 1 when the text's string form is non-empty per
 * UGCTools.isEmpty, otherwise 0.
 */
package com.bytedance.ugc.exposure.visitor

import android.view.View
import android.widget.TextView
import com.bytedance.ugc.exposure.base.ViewHandler
import com.bytedance.ugc.glue.UGCTools

internal object TextViewHandler : ViewHandler<View>() {

    override fun asView(view: View) = asTextView(view)

    /**
     * Casts unchecked, so only views accepted by asTextView may be passed.
     */
    override fun getState(view: View): Int = textState(view as TextView)

    fun textState(view: TextView): Int {
        return if (!UGCTools.isEmpty(view.text?.toString())) {
            1
        } else {
            0
        }
    }

    fun asTextView(view: View): TextView? = if (view is TextView) view else null

}
