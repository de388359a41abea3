/*
 * Matches ImageView instances and reports their state from the current drawable via the shared
 * drawableState helper.
 */
package com.bytedance.ugc.exposure.visitor

import android.view.View
import android.widget.ImageView
import com.bytedance.ugc.exposure.base.ViewHandler
import com.bytedance.ugc.exposure.base.ViewVisitor

internal object ImageViewHandler : ViewHandler<View>() {

    override fun asView(view: View) = asImageView(view)

    /**
     * Unchecked cast: pass only views that asView returned non-null for, or this throws
     * ClassCastException.
     */
    override fun getState(view: View): Int = imageState(view as ImageView)

    fun imageState(view: ImageView) = ViewVisitor.utils.drawableState(view.drawable)

    fun asImageView(view: View): ImageView? = if (view is ImageView) view else null

}
