/*
 * Fetches, caches and judges the server's upgrade info. The constructor restores the JSON saved in
 * SharedPreferences and drops it when it is more than two days old or no newer than the build.
 * canRequestUpgradeInfo gates requests on the network, the device id and a one-hour throttle.
 * requestUpgradeInfo does the blocking fetch, then updates both the in-memory info and its saved
 * copy. hasNewVersion and needShowUpgradeDialog compare the info's version code with the build's
 * dotted version name turned into a number.
 */
package com.lemon.upgrade

import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.content.Context
import android.content.SharedPreferences
import com.lemon.upgrade.download.NetworkInfoFetcher
import com.lemon.upgrade.download.UpgradeInfoFetcher
import com.lemon.upgrade.model.VersionInfo
import com.lemon.upgrade.storage.DownloadUtils
import org.json.JSONObject

class UpgradeInfoManager(
    private val upgradeParam: UpgradeParam,
    private val networkLoaderFetcher: () -> UpgradeInfoFetcher?,
) {
    /**
     * These are the preference keys; red-dot flags are stored per version name under KEY_DOT
     * followed by the name.
     */
    companion object {
        private const val SP_NAME = "UpgradeInfoManagerV2"
        private const val KEY_UPGRADE_INFO = "info"
        private const val KEY_LAST_REQUEST_TIME = "last_request_time"
        private const val KEY_LAST_UPDATE_TIME = "last_update_time"
        private const val KEY_DOT = "dot_"
    }

    private val preferences: SharedPreferences = upgradeParam.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    /**
     * Two days: 2 × 86,400,000 = 172,800,000 ms.
     */
    private val cacheExpiryMillis = 24 * 60 * 60 * 1000L * 2
    private var upgradeInfo: VersionInfo? = null
    private var dialogDismissed = false

    /**
     * The supplier is asked again on every access, and a NetworkInfoFetcher is used when it
     * returns null.
     */
    private val networkLoader: UpgradeInfoFetcher
        get() = networkLoaderFetcher.invoke() ?: NetworkInfoFetcher()

    init {
        // Restore the cached info unless it has expired.
        val lastUpdateTime = preferences.getLong(KEY_LAST_UPDATE_TIME, 0L)
        // A zero time means no update time was saved, so the cache is kept. The update time is
        // wall-clock time, unlike the request time, so it stays comparable across reboots.
        if (lastUpdateTime > 0L && System.currentTimeMillis() - lastUpdateTime > cacheExpiryMillis) {
            UpgradeLogger.logError("UpgradeInfoManager", "init the upgradeinfo but last update time is two day ago , last update time = $lastUpdateTime", null)
            preferences.edit().remove(KEY_UPGRADE_INFO).apply()
        } else {
            val cached = preferences.getString(KEY_UPGRADE_INFO, "")
            if (cached != null && cached.isNotEmpty()) {
                try {
                    // If parsing fails, upgradeInfo stays null, so the check below treats it as no
                    // new version and removes the saved JSON.
                    upgradeInfo = VersionInfo.fromJson(JSONObject(cached))
                } catch (t: Throwable) {
                    UpgradeLogger.logDebug("UpgradeInfoManager", "init the upgradeInfo error", t)
                }
                if (!hasNewVersion()) {
                    // cached info no longer newer than local version.
                    upgradeInfo = null
                    preferences.edit().remove(KEY_UPGRADE_INFO).apply()
                }
            }
        }

        // Reset last request time.
        preferences.edit().putLong(KEY_LAST_REQUEST_TIME, 0L).apply()
    }

    @Synchronized
    fun getUpgradeInfo(): VersionInfo? {
        return upgradeInfo
    }

    @Synchronized
    fun hasNewVersion(): Boolean {
        val info = upgradeInfo ?: return false
        // Example: the build version name "1.2.3" parses to 123, so info with realVersionCode 124
        // counts as new and info with 123 does not.
        return info.realVersionCode > parseVersionCode(upgradeParam.buildVersionName)
    }

    @Synchronized
    fun needShowUpgradeDialog(): Boolean {
        val info = upgradeInfo
        // Uses the same comparison as hasNewVersion, but info without a version name also gives
        // false.
        if (info == null || info.realVersionName == null) {
            UpgradeLogger.logError("UpgradeInfoManager", "needShowUpgradeDialog false, for info is null", null)
            return false
        }
        if (info.realVersionCode <= parseVersionCode(upgradeParam.buildVersionName)) {
            UpgradeLogger.logError("UpgradeInfoManager", String.format("needShowUpgradeDialog false, for tip_version_code(%s) is bigger local buildVersionName(%s)", info.realVersionName, upgradeParam.buildVersionName), null)
            return false
        }

        return true
    }

    @Synchronized
    fun markDialogDismissed() {
        dialogDismissed = true
    }

    /** Set for this session once the user cancelled the dialog. */
    @Synchronized
    fun isDialogDismissed(): Boolean = dialogDismissed

    /**
     * force skips only the one-hour throttle; with no network or an empty device id the request is
     * still refused.
     */
    fun canRequestUpgradeInfo(force: Boolean): Boolean {
        if (!DownloadUtils.isNetworkAvailable(upgradeParam.application)) {
            UpgradeLogger.logInfo("UpgradeInfoManager", "requestUpgradeInfo, but network is not available", null)
            return false
        }
        if (TextUtils.isEmpty(upgradeParam.serviceDeviceId)) {
            UpgradeLogger.logInfo("UpgradeInfoManager", "requestUpgradeInfo, but deviceId is null", null)
            return false
        }

        // The stored value is an elapsedRealtime time, which counts from boot. The constructor
        // resets it to 0, so the first check after an instance is created is never throttled.
        val lastRequest = preferences.getLong(KEY_LAST_REQUEST_TIME, 0L)
        val nowElapsed = SystemClock.elapsedRealtime()
        // 3,600 × 1,000 = 3,600,000 ms, one hour; a lastRequest of 0 means no request has been
        // made yet.
        if (!force && lastRequest != 0L && nowElapsed - lastRequest < 3600 * 1000) {
            val interval = nowElapsed - lastRequest
            UpgradeLogger.logInfo("UpgradeInfoManager", "requestUpgradeInfo, but interval = $interval", null)
            return false
        }

        return true
    }

    /**
     * Blocking network call, do not invoke in main thread.
     */
    fun requestUpgradeInfo(): VersionInfo? {
        // The time is stored before the fetch, so a failed or throwing request also starts the
        // one-hour throttle.
        preferences.edit().putLong(KEY_LAST_REQUEST_TIME, SystemClock.elapsedRealtime()).apply()
        val url = buildUpgradeInfoUrl()
        UpgradeLogger.logInfo("UpgradeInfoManager", "requestUpgradeInfo url = $url", null)
        var response: JSONObject? = null
        try {
            val result = networkLoader.fetchInfo(url)
            if (!result.success || result.data == null) {
                UpgradeLogger.logDebug("UpgradeInfoManager", "requestUpgradeInfo fail", null)
                return null
            }
            response = result.data
            if (response != null) {
                UpgradeLogger.logInfo("UpgradeInfoManager", "get msg = $response", null)
                // getString throws if "message" is missing, and the catch below then returns the
                // info held before the call.
                val message = response.getString("message")
                if (!"success".equals(message)) {
                    UpgradeLogger.logDebug("UpgradeInfoManager", "requestUpgradeInfo fail , message =$message", null)
                } else {
                    val data = response.getJSONObject("data")
                    // An empty data object means there is no upgrade: the info and the saved JSON
                    // are cleared, but the update time is still refreshed.
                    if (data.length() != 0) {
                        val info = VersionInfo.fromJson(data)
                        synchronized(this) {
                            upgradeInfo = info
                        }
                        // Saves the raw data JSON, which the constructor later parses back with
                        // VersionInfo.fromJson; the wall-clock time drives the two-day expiry.
                        preferences.edit().putString(KEY_UPGRADE_INFO, data.toString()).putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis()).apply()
                    } else {
                        synchronized(this) {
                            upgradeInfo = null
                        }
                        preferences.edit().remove(KEY_UPGRADE_INFO).putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis()).apply()
                    }
                }
                UpgradeLogger.logInfo("UpgradeInfoManager", "requestUpgradeInfo success", null)
            }
        } catch (throwable: Throwable) {
            UpgradeLogger.logDebug("UpgradeInfoManager", "requestUpgradeInfo error", throwable)
        }
        // After a non-success message or an exception, this is the info held before the call; a
        // failed fetch result has already returned null above.
        return upgradeInfo
    }

    private fun buildUpgradeInfoUrl(): String {
        val sb = DownloadUtils.createUrlBuilder()
        // version_code comes from versionName and update_version_code from buildVersionName, both
        // with the dots removed.
        sb.append("?version_code=").append(parseVersionCode(upgradeParam.versionName))
        sb.append("&iid=").append(upgradeParam.installId)
        sb.append("&device_id=").append(upgradeParam.serviceDeviceId)
        sb.append("&channel=").append(upgradeParam.channel)
        sb.append("&aid=").append(upgradeParam.aid)
        sb.append("&app_name=").append(upgradeParam.appName)
        sb.append("&version_name=").append(upgradeParam.versionName)
        sb.append("&update_version_code=").append(parseVersionCode(upgradeParam.buildVersionName))
        sb.append("&os_api=").append(Build.VERSION.SDK_INT)
        sb.append("&os_version=").append(Build.VERSION.RELEASE)
        sb.append("&device_platform=").append(upgradeParam.platform)
        sb.append("&host_abi=").append(upgradeParam.hostAbi)
        sb.append("&cpu_abi=").append(getCpuAbi())
        return sb.toString()
    }

    private fun parseVersionCode(versionName: String?): Int {
        return try {
            // Strips every dot and parses the rest: "1.2.3" gives 123 and null gives 0. Anything
            // that is not purely digits after that, such as "1.2.3-beta", throws and yields 0.
            Integer.valueOf((versionName?.replace("\\.".toRegex(), "") ?: "0"))
        } catch (t: Throwable) {
            UpgradeLogger.logDebug("UpgradeInfoManager", "getVersionCode error", t)
            0
        }
    }

    fun getCpuAbi(): String? {
        var cpuAbi: String? = "UNKNOWN"
        try {
            var abiStringBuilder = StringBuilder()
            // Joins all supported ABIs with ", ", for example "arm64-v8a, armeabi-v7a"; before API
            // 21 only the single CPU_ABI is used. Any exception leaves "UNKNOWN".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.isNotEmpty()) {
                for (i in Build.SUPPORTED_ABIS.indices) {
                    abiStringBuilder.append(Build.SUPPORTED_ABIS[i])
                    if (i != Build.SUPPORTED_ABIS.size - 1) {
                        abiStringBuilder.append(", ")
                    }
                }
            } else {
                abiStringBuilder = StringBuilder(Build.CPU_ABI)
            }
            TextUtils.isEmpty(abiStringBuilder.toString())
            cpuAbi = abiStringBuilder.toString()
        } catch (ignore: Exception) {
        }
        return cpuAbi
    }


    @Synchronized
    fun suppressRedDot(versionName: String, reportEvent: Boolean) {
        // Persists a flag under a key such as "dot_1.2.3"; this class writes it here and never
        // clears it.
        preferences.edit().putBoolean(getRedDotKey(versionName), true).apply()

        if (reportEvent) {
            UpgradeLogger.eventReport("upgrade_suppress_reddot", null)
        }
    }

    private fun getRedDotKey(versionName: String): String {
        return KEY_DOT + versionName
    }

}
