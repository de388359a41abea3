/*
 * Posted after a dismissal; removes the popup container from the decor view once empty.
 */
package com.bytedance.heycan.ui.base

import android.widget.FrameLayout

internal class RemoveContainerTask(
  private val container: FrameLayout,
  private val decorView: FrameLayout
) : Runnable {

  override fun run() {
    if (container.childCount == 0) {
      decorView.removeView(container)
    }
  }
}
