/*
 * Returns app, locale, device and GPU details as strings, mostly by passing calls through to
 * utility classes, Locale and Build. The version name, version code and encoded version number are
 * fetched once and kept in private fields, where an empty field means the value has not been
 * fetched yet. getVersionNumber is built on getAppVersionName.
 */
package com.lm.components.core.info

import android.os.Build
import com.lm.components.utils.AppUtils
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.GPUUtils
import java.util.Locale

object AppInfo {

    private var appVersionName: String = ""
    private var appVersionCode: String = ""
    private var cachedVersionNumber: String = ""

    /**
     * If AppUtils returns an empty name, nothing is cached, so the next call asks AppUtils again.
     */
    fun getAppVersionName() : String {
        return if (appVersionName.isNotEmpty()) {
            appVersionName
        } else {
            AppUtils.getAppVersionName().apply {
                appVersionName = this
            }
        }
    }

    fun getAppVersionCode() : String {
        return if (appVersionCode.isNotEmpty()) {
            appVersionCode
        } else {
            AppUtils.getAppVersionCode().toString().apply {
                appVersionCode = this
            }

        }
    }

    // 应用名称
    fun getAppName() : String{
        return AppUtils.getAppName()

    }

    fun getLanguage() : String{
        return Locale.getDefault().language
    }

    fun getCountry() : String{
        return Locale.getDefault().country
    }

    // sdk版本号
    fun getSdkVersion() : String {
        return Build.VERSION.SDK_INT.toString()
    }

    // 版本号编码为 0x10000000 | 主版本 << 20 | 次版本 << 12 | 修订号
    fun getVersionNumber(): String {
        if (cachedVersionNumber.isNotEmpty()) return cachedVersionNumber
        // With limit 0, split drops trailing empty pieces, so "1.2." gives two parts and fails the
        // size check.
        val versionNameCodes = "\\.".toRegex().split(getAppVersionName(), 0).toTypedArray()
        if (versionNameCodes.size != 3) {
            throw IllegalArgumentException("versionNameCode length must be 3,please check your root build.gradle")
        }
        // Only the third part is cleaned, so "1.2.3-beta" gives 3. A third part with no digits
        // becomes empty, and toInt then throws.
        versionNameCodes[2] = versionNameCodes[2].stripNonDigits()
        // For 1.2.3 the result is 0x10000000 or (1 shl 20) or (2 shl 12) or 3 = 269492227. The
        // fields stay apart only while major and minor are below 256 and the patch is below 4096.
        cachedVersionNumber =  (0x10000000 or (versionNameCodes[0].toInt() shl 20) or
                (versionNameCodes[1].toInt() shl 12) or versionNameCodes[2].toInt()).toString()
        return cachedVersionNumber
    }

    private fun String.stripNonDigits() = replace("[^0-9]".toRegex(), "").trim()
    
    fun getGpuRenderer() : String{
        return GPUUtils.getRenderer()
    }

    // 设备id
    fun  getDeviceId() : String{
        return  DeviceUtils.getDeviceId() ?: ""
    }

    // 占位信息
    fun getPlaceholderVersion() : String{
        return "0"
    }

}
