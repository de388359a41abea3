/*
 * Reports app and device identity, release channel, region and whether test mode is on.
 */
package com.bytedance.heycan.editor.effect

interface DeviceInfo {
  fun appId(): String
  fun appName(): String
  fun channel(): String
  fun deviceId(): String
  fun region(): String
  fun isTestMode(): Boolean
}
