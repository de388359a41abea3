@file:JvmName("StatusBarHelpers")

package com.bytedance.heycan.ui.util

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData

/*
 * The forms in which screens call the bar helpers of StatusBarKt: as properties, under other
 * names, or with the activity as an argument. A JvmName keeps apart the ones whose JVM signatures
 * would meet.
 */

fun Activity.getStatusBarHeight(): Int = statusHeight()

@JvmName("statusBarHeightOf")
fun getStatusBarHeight(activity: Activity): Int = activity.statusHeight()

val Activity.statusBarHeight: Int
    @JvmName("statusBarHeightProperty") get() = statusHeight()

fun Activity.statusBarHeight(): Int = statusHeight()

/**
 * The bottom inset (navigation bar, or the keyboard while it shows).
 */
val Activity.bottomInsetLiveData: LiveData<Int>
    get() = navigationBarHeightLiveData()

fun bottomInsetLiveData(activity: Activity): LiveData<Int>? = activity.navigationBarHeightLiveData()

val Activity.checkBoxHeight: LiveData<Int>
    get() = navigationBarHeightLiveData()

val Activity.screenWidth: Int
    get() = screenWidth()

/**
 * Lets the content lie under the status bar; the screen then keeps its own top margin.
 */
fun Activity.expandStatusBar() = immersiveStatusBar()

fun Activity.initStatusBarHeight() = immersiveStatusBar()

fun Activity.setStatusBarTranslucent(translucent: Boolean) {
    if (translucent) immersiveStatusBar() else fitStatusBar()
}

fun setTranslucentStatusBar(activity: Activity) = activity.immersiveStatusBar()

fun Activity.setTransparentStatusBar() {
    immersiveStatusBar()
    setStatusBarColor(Color.TRANSPARENT)
}

@JvmName("setTransparentStatusBarOf")
fun setTransparentStatusBar(activity: Activity) = activity.setTransparentStatusBar()

fun transparentStatusBar(activity: Activity) = activity.setTransparentStatusBar()

fun Activity.setStatusBarTextLight(isLight: Boolean) = setLightStatusBar(isLight)

fun Activity.setNavigationBarTextLight(isLight: Boolean) = setLightNavigationBar(isLight)

/**
 * true: light icons, for the dark bar behind them.
 */
fun Activity.setStatusBarMode(dark: Boolean) = setLightStatusBar(!dark)

fun Activity.setStatusBarVisible() = showStatusBar(this)

fun showStatusBar(activity: Activity) = activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

fun hideStatusBar(activity: Activity) = activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

@JvmName("setStatusBarColorOf")
fun setStatusBarColor(activity: Activity, color: Int) = activity.setStatusBarColor(color)

@JvmName("setNavigationBarColorOf")
fun setNavigationBarColor(activity: Activity, color: Int) = activity.setNavigationBarColor(color)

@JvmName("setLightStatusBarOf")
fun setLightStatusBar(activity: Activity, isLight: Boolean) = activity.setLightStatusBar(isLight)

/**
 * The bars of BaseActivity, for a screen that is not one.
 */
fun setStatusBarStyle(activity: Activity) = activity.run {
    initImmersiveCompact()
    fitStatusBar()
    fitNavigationBar()
    setLightStatusBar(true)
    setLightNavigationBar(true)
    setStatusBarColor(Color.TRANSPARENT)
    setNavigationBarColor(Color.TRANSPARENT)
}

/**
 * A coloured status bar with dark icons, for a screen that is not a BaseActivity.
 */
fun applyStatusBarStyle(activity: Activity, color: Int) {
    activity.window.statusBarColor = color
    activity.setLightStatusBar(true)
}

/**
 * 0 hides the action bar, any other value shows it.
 */
fun AppCompatActivity.setActionBarVisible(visibility: Int) {
    if (visibility == 0) supportActionBar?.hide() else supportActionBar?.show()
}

fun Activity.setWindowBackgroundTransparent() = window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
