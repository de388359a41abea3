package com.bytedance.ies.xelement.viewpager

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * The app bar of the fold view; dragging it to fold or unfold is on unless the tab bar turns it off.
 */
class CustomAppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppBarLayout(context, attrs) {

    private var tabbarDragEnabled = true

    fun setIsEnableTabbarDrag(enabled: Boolean) {
        tabbarDragEnabled = enabled
    }

    override fun getBehavior(): CoordinatorLayout.Behavior<AppBarLayout> = Behavior().apply {
        setDragCallback(object : Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout) = tabbarDragEnabled
        })
    }
}
