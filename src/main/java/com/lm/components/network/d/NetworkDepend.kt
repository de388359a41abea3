/*
 * Single shared object that supplies the networking library with app identity, version, locale and
 * config values read from NetworkManager. It also forwards the library's monitor JSON to
 * NetworkManager's monitor. The private constructor keeps instance as the only object. initCronet
 * registers that same instance with two org.chromium entry points, and NetworkInitializer calls it
 * before TTNet init.
 */
package com.lm.components.network.d

import com.lm.components.network.NetworkManager
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.Locale

class NetworkDepend private constructor() : com.bytedance.ttnet.b.a_2() {

    companion object {
        @JvmField
        val instance = NetworkDepend()

        fun initCronet() {
            try {
                org.chromium.d_2.a().setAdapter(instance)
                org.chromium.c_2.a().a(instance)
            } catch (e: Throwable) {
                NetworkManager.instance().log?.error(
                    "yxcore-yxnetwork-",
                    "load CronetDependManager exception: ",
                    e
                )
                throw e
            }
        }
    }

    override fun sendAppMonitorEvent(json: String?, logType: String?) {
        try {
            NetworkManager.instance().log?.info(
                "yxcore-yxnetwork-",
                "Get monitor json = $json logType = $logType"
            )
            // JSONObject(json) throws for text that is not a JSON object, and the catch drops such
            // events without a log.
            NetworkManager.instance().monitor?.reportLog(logType, JSONObject(json))
        } catch (e: Throwable) {
        }

    }

    override fun loggerDebug() = NetworkManager.instance().dataStore.isBoeEnabled()

    override fun getIId() = NetworkManager.instance().device?.deviceId ?: ""

    override fun getDeviceId() = NetworkManager.instance().device?.clientId ?: ""

    override fun getUserId() = NetworkManager.instance().device?.deviceModel ?: ""

    override fun getAppId() = NetworkManager.instance().commonParams.appId.toString()

    override fun getAppName() = NetworkManager.instance().commonParams.appName

    override fun getChannel() = NetworkManager.instance().commonParams.channel

    override fun getVersionCode() = NetworkManager.instance().commonParams.versionCode

    override fun getVersionName() = NetworkManager.instance().commonParams.versionName

    override fun getUpdateVersionCode() = NetworkManager.instance().commonParams.updateVersionCode

    override fun getManifestVersionCode() =
        NetworkManager.instance().commonParams.manifestVersionCode

    override fun getAbVersion() = NetworkManager.instance().dataStore.getHostSuffix()

    override fun getAbClient() = NetworkManager.instance().dataStore.getApiIHostSuffix()

    override fun getAbFlag() = NetworkManager.instance().dataStore.getApiIHostPrefix()

    override fun getAbFeature() = NetworkManager.instance().dataStore.getHttpDnsUrl()

    /**
     * Returns the same value as getDeviceId, the device's clientId.
     */
    override fun getUUID() = this.getDeviceId()

    /**
     * Region comes from the default locale's country, which can be an empty string.
     */
    override fun getCarrierRegion() = Locale.getDefault().country

    override fun getOpenUdid(): String {
        val params = LinkedHashMap<String, String>()
        // The !! throws NullPointerException when no device is set. Otherwise device fills a fresh
        // map, and only its openudid entry is returned, or an empty string if it is absent.
        NetworkManager.instance().device!!.setExtraParams(params)
        return params["openudid"] ?: ""
    }

    override fun getBypassBOEJSON() = NetworkManager.instance().dataStore.getConfigJson().toString()

}
