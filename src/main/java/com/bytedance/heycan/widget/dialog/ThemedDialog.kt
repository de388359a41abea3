/*
 * Base dialog that applies the base dialog style and, on creation, makes the status and navigation
 * bars transparent, with their light mode matched to the theme.
 */
package com.bytedance.heycan.widget.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle

import com.bytedance.heycan.R
import com.bytedance.heycan.ui.dialog.MaskDialog
import com.bytedance.heycan.ui.dialog.setLightNavigationBar
import com.bytedance.heycan.ui.dialog.setLightStatusBar
import com.bytedance.heycan.ui.dialog.setNavigationBarColor
import com.bytedance.heycan.ui.dialog.setStatusBarColor

open class ThemedDialog(contextOuter: Context) : MaskDialog(contextOuter, R.style.Heycan_BaseDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inverted flag: dark_theme false gives isLightTheme true, and true gives false.
        val isLightTheme = context.resources.getBoolean(R.bool.dark_theme).not()

        setLightStatusBar(isLightTheme)
        setLightNavigationBar(isLightTheme)
        // Subclasses that call super first can override these, as BottomConfirmDialog does for the
        // navigation bar.
        setStatusBarColor(Color.TRANSPARENT)
        setNavigationBarColor(Color.TRANSPARENT)
    }
}
