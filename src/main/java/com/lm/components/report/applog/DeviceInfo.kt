/*
 * Declares storage of device and install ids; call init first.
 */
package com.lm.components.report.applog

import android.content.Context

interface DeviceInfo {
    fun init(context: Context)

    fun updateDeviceInfo()

    fun getDeviceId(): String?
    fun getInstallId(): String?
}
