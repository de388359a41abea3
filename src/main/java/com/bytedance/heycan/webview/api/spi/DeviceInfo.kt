package com.bytedance.heycan.webview.api.spi

/**
 * Host-supplied device and app facts. The device field is checked by initialize().
 */
interface DeviceInfo {
    fun getDeviceId(): String

    fun getAppVersion(): String

    fun getChannel(): String

    fun getOsVersion(): String

    fun getModel(): String

    fun getFirstInstallTime(): Long

    fun getLanguage(): String

    fun getRegion(): String

    fun getCarrier(): String

    fun getAbi(): String

    fun getAccessKey():String
}
