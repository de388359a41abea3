/*
 * A list UI whose RecyclerView creation also reports that a list was created, optionally scales
 * the maximum fling velocity by a configured factor, and passes scroll state changes on as start
 * and idle callbacks. All three go through the shared runtime dependencies.
 */
package com.lm.components.lynx.view.list

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.behavior.LynxLog
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.list.UIList

class UIList2Hooker(lynxContext: LynxContext) : UIList(lynxContext) {
    protected override fun a(context: Context): RecyclerView {
        val rv = RecyclerView(context)
        // This runs for every list view created and passes this page's template URL.
        LynxRuntimeInitializer.instance.dependencies.viewCallback.onListCreated(mContext.templateUrl)
        //调整最大滑动速度
        if (LynxRuntimeInitializer.instance.dependencies.viewConfig.enableFlingVelocityScale) {
            // The scaled value is truncated to an Int, e.g. a default of 8000 with scale 0.75
            // gives 6000.
            setMaxFlingVelocity(
                rv, (rv.maxFlingVelocity * LynxRuntimeInitializer.instance.dependencies.viewConfig.flingVelocityScale).toInt()
            )
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dragging and settling both count as non-idle, so onScrollStart can fire twice before
                // a single onScrollIdle.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    LynxRuntimeInitializer.instance.dependencies.viewCallback.onScrollStart()
                } else {
                    LynxRuntimeInitializer.instance.dependencies.viewCallback.onScrollIdle()
                }
            }
        })
        return rv
    }

    private fun setMaxFlingVelocity(rv: RecyclerView, velocity: Int) {
        try {
            // The private field is written by reflection. Because rv is a plain RecyclerView, its
            // own declared fields are searched, and any failure is only logged, leaving the
            // default velocity in place.
            val field = rv.javaClass.getDeclaredField("mMaxFlingVelocity")
            field.isAccessible = true
            field[rv] = velocity
        } catch (e: Exception) {
            LynxLog.error(TAG, "RV setMaxFlingVelocity error : " + e.message, e)
        }
    }

    companion object {
        private const val TAG = "UIList2Hooker"
    }
}
