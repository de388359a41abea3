/*
 * Classifies the device SoC as high-end or low-end by testing whether the upper-cased hardware
 * name contains any entry of one of two fixed chip lists. getHardware reads the name from
 * /proc/cpuinfo, or else from Build.HARDWARE, and caches it after the first read. Each
 * classification is computed once, on the first isHighEnd or isLowEnd call. The two checks are
 * independent of each other.
 */
package com.bytedance.heycan.util

import android.os.Build
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object ChipInfo {

    private var cachedHardware: String? = null

    /**
     * This can refer to the chip arrays declared below because the lazy body runs only on first
     * access, after the object initializer has assigned both arrays.
     */
    private val highEndCheck: Boolean by lazy {
        // An empty or missing name counts as neither high-end nor low-end.
        val socChip = getHardware() ?: ""
        if (socChip.isEmpty()) {
            return@lazy false
        }

        val chipUpName = socChip.uppercase()

        highEndChips.forEach {
            val deviceChipUpName = it.uppercase()
            // The match is a case-insensitive substring test, so "Qualcomm Technologies, Inc
            // SDM845" upper-cases and contains "SDM845".
            if (chipUpName.contains(deviceChipUpName)) {
                return@lazy true
            }
        }

        false
    }

    private val lowEndCheck: Boolean by lazy {
        val socChip = getHardware() ?: ""
        if (socChip.isEmpty()) {
            return@lazy false
        }

        val chipUpName = socChip.uppercase()

        lowEndChips.forEach {
            val deviceChipUpName = it.uppercase()
            if (chipUpName.contains(deviceChipUpName)) {
                return@lazy true
            }
        }

        false
    }

    // 低端机列表
    private val lowEndChips = arrayOf(
        "SDM660", "SDM450", "MSM8953", "SDM670", "SM6150", "SDM665", "Inc 450",
        "Inc TRINKET", "Kirin710", "MT6771V", "MT6771V/CT", "hi6250", "MT6765V/CB",
        "MT6763V", "MT6779V", "MT6768V", "MT6762V")

    private val highEndChips = arrayOf(
        "MSM8998", "SDM845", "SM8150", "SM8250", "Inc KONA",
        "SM7150", "SDM730", "Inc SDMMAGPIE", "SM7250",
        "Inc LITO", "SDM765", "SDM712", "SDM710", "SM8150", "SM8350",
        "KIRIN990", "KIRIN985", "KIRIN980", "KIRIN970", "hi3660", "KIRIN810", "KIRIN820", "KIRIN9000",
        "Exynos990", "Exynos980", "Exynos9825", "Exynos9820", "Exynos9810", "Exynos8895",
        "Exynos1080", "MT6889", "MT6885Z", "MT6785V"
    )

    fun getHardware(): String? {
        // Null means not yet read; after the first call the cache holds the file value or the
        // Build fallback.
        if (cachedHardware == null) {
            cachedHardware = readHardwareFromCpuInfo()
        }
        return cachedHardware
    }

    fun isHighEnd(): Boolean {
        return highEndCheck
    }

    fun isLowEnd(): Boolean {
        return lowEndCheck
    }

    private fun readHardwareFromCpuInfo(): String {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/cpuinfo"))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                // Takes the text between the first and second colon of the first Hardware line, so
                // "Hardware : Qualcomm SDM660" gives "Qualcomm SDM660".
                if (line!!.startsWith("Hardware")) {
                    val parts = line!!.split(":")
                    if (parts.size > 1) {
                        return parts[1].trim { it <= ' ' }
                    }
                }
            }
        } catch (e: Exception) {
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
            }
        }
        // Reached when the file can't be opened or read, or has no Hardware line containing a
        // colon.
        return Build.HARDWARE // 退回使用 Build 类
    }
}
