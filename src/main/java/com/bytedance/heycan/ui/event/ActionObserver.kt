/*
 * Adapts a no-argument action into a LiveData observer that ignores the value.
 */
package com.bytedance.heycan.ui.event

import androidx.lifecycle.Observer

class ActionObserver<T>(
  private val action: () -> Unit
) : Observer<T> {

  override fun onChanged(t: T?) {
    action()
  }
}
