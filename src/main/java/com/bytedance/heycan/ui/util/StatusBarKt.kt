/*
 * Extension functions that let the window draw under translucent system bars, then add custom bar
 * views and content padding. initImmersiveCompact sets the translucent flags and adds a top and a
 * bottom view to the decor. It also keeps a LiveData of the bottom inset as a decor tag, which
 * navigationBarHeightLiveData reads back. fitStatusBar and fitNavigationBar pad the content view
 * by the bar heights. A bottom padding of -1 marks immersive mode, and the navigation observer
 * then leaves that padding alone. The color setters only find their views after
 * initImmersiveCompact has added them.
 */
package com.bytedance.heycan.ui.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bytedance.heycan.R

/**
 * 适配屏幕状态栏
 */

/**
 * 状态栏字体设置亮色
 * @param isLight true = 亮色
 */
fun Activity.setLightStatusBar(isLight: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (isLight) {
            // This assignment replaces every systemUiVisibility flag, clearing any light
            // navigation flag set earlier.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}

fun Activity.setLightNavigationBar(isLight: Boolean) {
    // This only ORs a flag in, so passing false clears nothing. The flag itself exists only from O
    // onward.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLight) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else 0)

    }
}

/**
 * 沉浸式状态栏，内容可延伸至状态栏下方
 */
fun Activity.immersiveStatusBar() {
    val contentLayout = findViewById<View>(android.R.id.content)!!
    // This also resets the left and right padding to 0.
    contentLayout.setPadding(0, 0, 0, contentLayout.paddingBottom)
}

/**
 * 适配状态栏，内容不可延伸至状态栏下方
 */
fun Activity.fitStatusBar() {
    val contentLayout = findViewById<View>(android.R.id.content)!!
    // The top padding equals the status bar height, so content starts below the translucent status
    // bar.
    contentLayout.setPadding(0, statusHeight(), 0, contentLayout.paddingBottom)
}

/**
 * 沉浸式导航栏，内容可延伸至导航栏下方
 */
fun Activity.immersiveNavigationBar() {
    val contentLayout = findViewById<View>(android.R.id.content)!!
    // The bottom padding of -1 is the marker that the observer in fitNavigationBar checks.
    contentLayout.setPadding(0, contentLayout.paddingTop, 0, -1)
}

/**
 * 适配导航栏，内容不可延伸至导航栏下方
 */
fun Activity.fitNavigationBar() {
    val contentLayout = findViewById<View>(android.R.id.content)!!
    val paddingTop = contentLayout.paddingTop
    // If no inset has arrived yet, or the LiveData has no value, the bottom padding is 0.
    contentLayout.setPadding(0, paddingTop, 0, navigationBarHeightLiveData().value ?: 0)
    if (this is FragmentActivity) {
        // The observer is tied to the activity lifecycle and can only be added to a
        // FragmentActivity. For example, a 48px bottom inset pads the content by 48px.
        navigationBarHeightLiveData().observe(this, {
            if (contentLayout.paddingBottom == -1) {
                //immersive mode
                return@observe
            }
            val paddingTop = contentLayout.paddingTop
            contentLayout.setPadding(0, paddingTop, 0, it)
        })
    }
}

/**
 * 是否为沉浸式导航栏
 */
fun Activity.isImmersiveNavigationBar(): Boolean {
    // initImmersiveCompact always sets this flag, so after it runs this returns true and
    // hasNavigationBar returns false.
    return (window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
}

/**
 * 状态栏高度
 */
fun Activity.statusHeight(): Int {
    // This reads the framework dimen by name and gives 0 when the resource is not found.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else {
        0
    }
}

/**
 * 导航栏高度
 */
fun Activity.navigationHeight(): Int {
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else {
        0
    }
}

fun Activity.getNavigationBarHeight(): Int = navigationHeight()

/**
 * False once the content is laid out behind the navigation bar (immersive).
 */
fun Activity.hasNavigationBar(): Boolean = !isImmersiveNavigationBar()

/**
 * 获取屏幕尺寸
 */
fun Activity.screenSize(): Size {
    // From R onward the size comes from the current window bounds. Earlier versions use the
    // display's width and height.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val width = windowManager.currentWindowMetrics.bounds.width()
        val height = windowManager.currentWindowMetrics.bounds.height()
        return Size(width, height)
    } else {
        val width = windowManager.defaultDisplay.width
        val height = windowManager.defaultDisplay.height
        return Size(width, height)
    }
}

/**
 * 获取屏幕宽度
 */
fun Activity.screenWidth(): Int {
    return screenSize().width
}

/**
 * 设置状态栏颜色
 */
fun Activity.setStatusBarColor(@ColorInt color: Int) {
    val statusBarView = window.decorView.findViewById<View>(R.id.status_bar_view)
    // Below M, where setLightStatusBar does nothing, a transparent request becomes 0x7f000000, a
    // half-opaque black. The safe call does nothing if initImmersiveCompact has not created the
    // view.
    if (color != Color.TRANSPARENT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        statusBarView?.setBackgroundColor(color)
    } else {
        statusBarView?.setBackgroundColor(0x7f000000)
    }
}

/**
 * 设置导航栏颜色
 */
fun Activity.setNavigationBarColor(@ColorInt color: Int) {
    val navigationBarView = window.decorView.findViewById<View>(R.id.navigation_bar_view)
    if (color != Color.TRANSPARENT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        navigationBarView?.setBackgroundColor(color)
    } else {
        navigationBarView?.setBackgroundColor(0x7f000000)
    }
}


/**
 * 全面屏缺陷兼容模式
 *
 * @param onUpdateConfig 在创建状态栏与导航栏View之前回调
 */
fun Activity.initImmersiveCompact(onUpdateConfig: (() -> Unit)? = null) {
    // Both flags make the window draw under the system bars.
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

    // Below Lollipop only the flags are set, and no views or LiveData are created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        //导航栏高度信息
        val navigationHeightLiveData = MutableLiveData<Int>()
        // The height starts at 0 and changes only when window insets arrive.
        navigationHeightLiveData.value = 0

        // The tag lets navigationBarHeightLiveData return this same instance.
        window.decorView.setTag(R.id.navigation_height_live_data, navigationHeightLiveData)

        //onUpdateConfig
        onUpdateConfig?.invoke()

        //状态栏View
        val statusBarView = window.decorView.findViewById<View>(R.id.status_bar_view)
            ?: View(window.context).apply {
                id = R.id.status_bar_view
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusHeight()
                ).apply {
                    gravity = Gravity.TOP
                }
                (window.decorView as ViewGroup).addView(this)
            }



        statusBarView.setBackgroundColor(Color.TRANSPARENT)

        val navigationBarView = window.decorView.findViewById<View>(R.id.navigation_bar_view)
            ?: View(window.context).apply {
                id = R.id.navigation_bar_view
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, navigationHeightLiveData.value ?: 0
                ).apply {
                    gravity = Gravity.BOTTOM
                }
                (window.decorView as ViewGroup).addView(this)
            }
        navigationBarView.setBackgroundColor(Color.TRANSPARENT)
        // The bottom system inset becomes both the LiveData value and the view height. The insets
        // are returned unconsumed.
        navigationBarView.setOnApplyWindowInsetsListener { _, insets ->
            navigationHeightLiveData.value = insets.systemWindowInsetBottom
            val mLayoutParams = navigationBarView.layoutParams
            mLayoutParams.height = insets.systemWindowInsetBottom
            navigationBarView.layoutParams = mLayoutParams
            insets
        }
        if (this is FragmentActivity) {
            // This keeps the view height in step with the LiveData, bound to the activity
            // lifecycle.
            navigationHeightLiveData.observe(this, Observer {
                val mLayoutParams: ViewGroup.LayoutParams =
                    navigationBarView.layoutParams
                mLayoutParams.height = navigationHeightLiveData.value ?: 0
                navigationBarView.layoutParams = mLayoutParams
            })
        }

        (window.decorView as ViewGroup).setOnHierarchyChangeListener(object :
            ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                if (child?.id == android.R.id.navigationBarBackground) {
                    child.scaleX = 0f
                    navigationBarView.bringToFront()
                } else if (child?.id == android.R.id.statusBarBackground) {
                    child.scaleX = 0f
                }
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
            }
        })

    }
}


/**
 * 导航栏高度LiveData
 */
fun Activity.navigationBarHeightLiveData(): LiveData<Int> {
    // If nothing is tagged yet, this stores and returns an empty LiveData whose value is null,
    // which callers treat as 0.
    var liveData: LiveData<Int>? =
        window.decorView.getTag(R.id.navigation_height_live_data) as? LiveData<Int>
    if (liveData == null) {
        liveData = MutableLiveData()
        window.decorView.setTag(R.id.navigation_height_live_data, liveData)
    }
    return liveData
}
