package com.bytedance.heycan.lynx.api

/**
 * Read-only identity values describing the host app and device.
 */
interface LynxInfo {

    val hostName: String

    val appName: String

    val appVersion: String

    val channel: String

    val deviceId: String

}
