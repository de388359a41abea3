/*
 * Extension functions that let a dialog's window draw edge to edge and paint its own status and
 * navigation bar backgrounds. initImmersiveCompact adds two plain views with the ids
 * status_bar_view and navigation_bar_view to the decor view. setStatusBarColor and
 * setNavigationBarColor find those views by id and do nothing if they are absent. The navigation
 * view's height follows a LiveData stored as a tag on the host activity's decor view, so every
 * dialog of one activity shares it. The dialog's context must be the activity or a
 * ContextThemeWrapper whose base is the activity, or the casts throw.
 */
package com.bytedance.heycan.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bytedance.heycan.R

/**
 * Assigns systemUiVisibility outright instead of OR-ing into it, so flags set earlier, such as the
 * light navigation bar flag, are cleared; call this before setLightNavigationBar. Below M it does
 * nothing.
 */
fun Dialog.setLightStatusBar(isLightStatusBar: Boolean) {
    var flags: Int
    val window = window ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (isLightStatusBar) {
            flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.decorView.systemUiVisibility = flags
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}

/**
 * ORs into the current flags, so earlier flags survive. Passing false never clears the flag, and
 * on M through N_MR1 the OR adds 0, so nothing changes.
 */
fun Dialog.setLightNavigationBar(isLightNavigationBar: Boolean) {
    val window  = window ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLightNavigationBar) {
        val deco = window.decorView
        var uiOptions = deco.systemUiVisibility
        uiOptions = uiOptions or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            0
        }
        deco.systemUiVisibility = uiOptions
    }
}

val Dialog.statusHeight: Int
    get() {
        // getIdentifier returns 0 when the platform has no such dimen, and the height then falls
        // back to 0.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

/**
 * Only colors the view that initImmersiveCompact added.
 */
fun Dialog.setStatusBarColor(@ColorInt color: Int) {
    val window  = window ?: return
    val statusView: View? = window.decorView.findViewById(R.id.status_bar_view)
    if (color == Color.TRANSPARENT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Light status bar icons are unavailable below M, so use a translucent dark background instead
        statusView?.setBackgroundColor(0x7F000000)
    } else {
        statusView?.setBackgroundColor(color)
    }
}

fun Dialog.setNavigationBarColor(@ColorInt color: Int) {
    val window = window ?: return
    val navigationView: View? = window.decorView.findViewById(R.id.navigation_bar_view)
    navigationView?.setBackgroundColor(color)
}

fun Dialog.initImmersiveCompact(customHandleWindow: (() -> Unit)? = null) {
    val window = window ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Fetched first so its current value can size a newly created navigation view; with no
        // value yet, the height starts at 0.
        val liveData = navigationBarHeightLiveData()

        // Runs before the bar views are looked up or added.
        customHandleWindow?.invoke()

        var statusBarView: View? = window.decorView.findViewById(R.id.status_bar_view)
        // An existing view is reused, so repeated calls do not stack duplicates, but its color is
        // reset to transparent each time.
        if (statusBarView == null) {
            statusBarView = View(window.context).apply {
                id = R.id.status_bar_view
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        statusHeight
                ).apply {
                    gravity = Gravity.TOP
                }
            }
            (window.decorView as ViewGroup).addView(statusBarView)
        }
        statusBarView.setBackgroundColor(Color.TRANSPARENT)

        var navigationBarView: View? = window.decorView.findViewById(R.id.navigation_bar_view)
        if (navigationBarView == null) {
            navigationBarView = View(window.context).apply {
                id = R.id.navigation_bar_view
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    liveData.value ?: 0,
                ).apply {
                    gravity = Gravity.BOTTOM
                }
            }
            (window.decorView as ViewGroup).addView(navigationBarView)
        }
        navigationBarView.setBackgroundColor(Color.TRANSPARENT)
        // Throws ClassCastException if the wrapper's base context is not an Activity.
        val activity = if (this.context is ContextThemeWrapper) {
            (this.context as ContextThemeWrapper).baseContext as Activity
        } else {
            this.context as Activity
        }

        activity.let { activity ->
            val nv = navigationBarView
            // Only an AppCompatActivity can serve as the LifecycleOwner here; otherwise the
            // navigation view keeps its initial height.
            if (activity is AppCompatActivity) {
                val observer = object : Observer<Int> {
                    override fun onChanged(value: Int?) {
                        // Reads liveData.value rather than the callback argument, and reassigns
                        // layoutParams so the view is laid out again.
                        nv.layoutParams = nv.layoutParams.apply {
                            height = liveData.value ?: 0
                        }
                    }
                }
                // Observes under the activity's lifecycle; detaching the decor view removes the
                // observer, and reattaching adds it again.
                liveData.observe(activity, observer)
                window.decorView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        liveData.observe(activity, observer)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        liveData.removeObserver(observer)
                    }
                })
            }
        }

        // Hide the system bar backgrounds and keep the custom navigation bar view on top
        (window.decorView as ViewGroup).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            // scaleX 0 hides the system background while leaving it in the hierarchy. Only
            // children added after this listener is set are handled.
            override fun onChildViewAdded(parent: View?, child: View?) {
                if (child != null && child.id == android.R.id.navigationBarBackground) {
                    child.scaleX = 0f
                    navigationBarView.bringToFront()
                } else if (child != null &&  child.id == android.R.id.statusBarBackground) {
                    child.scaleX = 0f
                }
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
    }
}

fun Activity.navigationBarHeightLiveData(): LiveData<Int> {
    // The decor view tag is the only place the LiveData is kept, so there is one per activity
    // window, created on first request.
    var liveData = window.decorView.getTag(R.id.navigation_height_live_data) as? LiveData<Int>
    if (liveData == null) {
        liveData = MutableLiveData<Int>()
        window.decorView.setTag(R.id.navigation_height_live_data, liveData)
    }
    return liveData
}

fun Dialog.navigationBarHeightLiveData(): LiveData<Int> {
    // Same unwrapping as in initImmersiveCompact, with the same cast requirement.
    val activity = if (this.context is ContextThemeWrapper) {
        (this.context as ContextThemeWrapper).baseContext as Activity
    } else {
        this.context as Activity
    }
    return activity.navigationBarHeightLiveData()
}
