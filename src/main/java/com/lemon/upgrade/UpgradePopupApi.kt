/*
 * Popup contract: tryPopup shows or redirects the upgrade prompt and reports whether it was shown;
 * suppressRedDot defaults to suppressing.
 */
package com.lemon.upgrade

import androidx.fragment.app.FragmentActivity
import com.lemon.upgrade.dialog.UpgradeView

interface UpgradePopupApi {
    fun tryPopup(activity: FragmentActivity, handler: UpgradeView, scene: String, fromUser: Boolean = false, callback: ((String) -> Unit)? = null): Boolean
    fun suppressRedDot(suppress: Boolean = true): Unit?
}
