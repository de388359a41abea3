/*
 * Reveals a popup's hidden content after layout, then plays the fragment's enter animation for 200
 * ms.
 */
package com.bytedance.heycan.ui.base

import android.view.View

internal class ShowEnterAnimation(
  private val view: View,
  private val fragment: BasePopupFragment
) : Runnable {

  override fun run() {
    view.alpha = 1f
    fragment.enterAnimation?.apply {
      duration = 200L
      fillAfter = true
      view.startAnimation(this)
    }
  }
}
