/*
 * Gathers device facts: a UUID built from Build fields, a stored id from OpenUDIDManager, the UI
 * language reduced to "zh" or "en", a reflective OS brand check, and the current process name. The
 * UUID and the brand check keep their results in private fields of this singleton, so both caches
 * last for the life of the process.
 */
package com.bytedance.heycan.util.device

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import java.util.UUID

object DeviceUtils {

    private var uuidCache: String? = null

    /**
     * Builds a device id from the lengths of the Build fields and the serial number.
     * The result is cached for later calls.
     *
     * @return The device id.
     */
    fun getDeviceId(): String {
        uuidCache?.let {
            if (it.isNotBlank()) return it
        }
        // This is string concatenation: "35" followed by each length modulo 10 as one digit, so a
        // 12-character BOARD adds "2" and the result has 15 characters.
        val devIDShort = (("35" +
                Build.BOARD.length % 10) + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10) // 13 digits
        return try {
            // SERIAL is read by reflection; if that throws, the literal "serial" is hashed
            // instead, so the id still depends on the Build fields.
            val serial: String = Build::class.java.getField("SERIAL")[null].toString()
            val devID = UUID(devIDShort.hashCode().toLong(), serial.hashCode().toLong())
            val uuid = devID.toString()
            this.uuidCache = uuid
            uuid
        } catch (exception: Exception) {
            val devID = UUID(devIDShort.hashCode().toLong(), "serial".hashCode().toLong())
            val uuid = devID.toString()
            this.uuidCache = uuid
            uuid
        }
    }

    private var overrideId = ""
    private var tag: String = "DeviceUtils"


    /**
     * overrideId starts empty and nothing in this object assigns it, so this falls through to the
     * id kept by OpenUDIDManager.
     */
    fun getStoredDeviceId(context: Context): String {
        return if (!TextUtils.isEmpty(overrideId)) {
            overrideId
        } else {
            OpenUDIDManager.getOpenUdid(context)
        }
    }

    private val supportedLanguages = arrayOf("zh", "en")

    fun getLanguage(context: Context): String {
        val config = context.resources.configuration
        val sysLocale = config.locale
        val sysLanguage = sysLocale.language
        val localeStr = sysLocale.toString()
        // Any locale whose string contains "zh_CN" gives "zh"; otherwise the language code is
        // matched case-insensitively, so "zh_TW" also gives "zh" and "fr_FR" falls back to "en".
        return when {
            localeStr.contains("zh_CN") -> "zh"
            else -> supportedLanguages.find { lang ->
                lang.equals(sysLanguage, true)
            } ?: "en"
        }
    }

    private var harmonyOsCache: Boolean? = null

    /**
     * A result is cached only when the class is found with a parentless class loader; in the other
     * branch, or when reflection throws, false is returned and the lookup repeats on the next
     * call.
     */
    fun isHarmonyOs(): Boolean {
        harmonyOsCache?.let {
            return it
        }
        try {
            val clz =
                Class.forName("com.huawei.system.BuildEx")
            val method = clz.getMethod("getOsBrand")
            val classLoader = clz.classLoader
            println("classLoader: $classLoader")
            // 如果classloader的父亲为null，大概率为系统加载的类库
            return if (classLoader != null && classLoader.parent == null) {
                val os = method.invoke(clz)
                val flag = "harmony" == os
                harmonyOsCache = flag
                flag
            } else {
                false
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Scans the running processes for this pid and keeps the last match; an empty string, never
     * null, comes back when nothing matches or the lookup throws.
     */
    fun getProcessName(context: Context): String? {
        val pid = Process.myPid()
        var processName = ""
        try {
            val manager = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (process in manager.runningAppProcesses) {
                if (process.pid == pid) {
                    processName = process.processName
                }
            }
        } catch (_: Throwable) {

        }
        return processName
    }

    /**
     * True when the process name equals the package name, which is the default name of an app's
     * main process.
     */
    fun isMainProcess(context: Context): Boolean {
        return context.applicationContext.packageName == getProcessName(context)
    }
    private val legacyDeviceModels: List<String> = listOf(
        "CAM-TL00",
        "dolphin",
        "M652",
        "CUN-U29",
        "SM-G531H",
        "ALE-TL00",
        "SM-J120H",
        "SM-J320G",
        "SM-G531H",
        "CAM-UL00",
        "A33w"
    )

}
