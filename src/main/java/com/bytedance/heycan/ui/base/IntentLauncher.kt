/*
 * Starts an activity, hands its result to a callback, and supplies a context.
 */
package com.bytedance.heycan.ui.base

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * @see ActivityIntentLauncher
 */
interface IntentLauncher {
  fun launch(intent: Intent, callback: (ActivityResult) -> Unit)

  val context: Context
}
