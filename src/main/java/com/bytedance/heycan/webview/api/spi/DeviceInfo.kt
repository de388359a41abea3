/*
 * Device, app and user identifiers supplied by the host; WebViewConfig initialize fails unless an
 * implementation has been set.
 */
package com.bytedance.heycan.webview.api.spi

interface DeviceInfo {
    fun updateVersionCode(): String

    fun appVersion(): String

    fun channel(): String

    fun deviceId(): String

    fun installId(): String

    fun userId(): Long

    fun token(): String

    fun appId(): String

    fun appName(): String

    fun versionCode(): String

    fun userType():String
}
