/*
 * Handles one broadcast action by calling both update callbacks on each listener in
 * ReportManager.reportListeners.
 */
package com.lm.components.report

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 接收 app log info 更新的 broadcast，并通知所有 listener
 */
class AppInfoUpdateReceiver : BroadcastReceiver() {
  companion object {}

  override fun onReceive(context: Context?, intent: Intent?) {
    // Other actions and a null intent do nothing; the warning is logged for each listener, but the
    // callbacks run only when context is non-null.
    if ("com.lemon.workspace.apploginfo" == intent?.action) {
      val listeners = ReportManager.reportListeners
      for (listener in listeners) {
        ReportManager.logger?.warn("yxcore-yxreport-", "AppInfoUpdateReceiver listener.onAppLogInfoUpdate + onDeviceInfoUpdate")
        if (context != null) {
          listener.onAppLogInfoUpdate()
          listener.onDeviceInfoUpdate()
        }
      }
    }
  }
}
