/*
 * Matches ViewStub instances; their state is always 0, and getState casts unchecked, so it expects
 * a view asView accepted.
 */
package com.bytedance.ugc.exposure.visitor

import android.view.View
import android.view.ViewStub
import com.bytedance.ugc.exposure.base.ViewHandler

internal object ViewStubHandler : ViewHandler<View>() {

    override fun asView(view: View) = asViewStub(view)

    override fun getState(view: View): Int = stubState(view as ViewStub)

    fun asViewStub(view: View): ViewStub? = if (view is ViewStub) view else null

    fun stubState(view: ViewStub) = 0
}
