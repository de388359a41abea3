/*
 * Matches ProgressBar instances and reports their state from progressDrawable via drawableState;
 * getState casts without checking, so it expects a view asView already accepted.
 */
package com.bytedance.ugc.exposure.visitor

import android.view.View
import android.widget.ProgressBar
import com.bytedance.ugc.exposure.base.ViewHandler
import com.bytedance.ugc.exposure.base.ViewVisitor

internal object ProgressBarHandler : ViewHandler<View>() {

    override fun asView(view: View) = asProgressBar(view)

    override fun getState(view: View): Int = progressState(view as ProgressBar)

    fun progressState(view: ProgressBar) = ViewVisitor.utils.drawableState(view.progressDrawable)

    fun asProgressBar(view: View): ProgressBar? = if (view is ProgressBar) view else null
}
