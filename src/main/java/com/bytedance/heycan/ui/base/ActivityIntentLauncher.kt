/*
 * Starts an activity through a launcher registered on a fragment and hands its result to a
 * callback; register must run before launch or context are used.
 */
package com.bytedance.heycan.ui.base

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

class ActivityIntentLauncher : IntentLauncher {
  private lateinit var fragment: Fragment

  private lateinit var startActivityLauncher: ActivityResultLauncher<Intent>

  private var callback: ((ActivityResult) -> Unit)? = null

  override val context: Context get() = fragment.requireContext()

  fun register(fragment: Fragment) {
    this.fragment = fragment
    startActivityLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
      callback?.invoke(it)
    }
  }

  override fun launch(intent: Intent, callback: (ActivityResult) -> Unit) {
    // Only one callback is kept, so a later launch replaces an earlier one whose result has not
    // arrived.
    this.callback = callback
    startActivityLauncher.launch(intent)
  }
}
