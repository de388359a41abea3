/*
 * Callback contract for reacting to refreshed app log and device information.
 */
package com.lm.components.report

interface AppInfoUpdateListener {
  fun onAppLogInfoUpdate()
  fun onDeviceInfoUpdate()
}
