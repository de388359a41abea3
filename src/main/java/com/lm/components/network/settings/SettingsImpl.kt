/*
 * Keeps network settings in memory for the NetworkSettings interface. Plain fields back the
 * getters, while ignoreList and hostMap drive substring checks against URLs. configJson carries a
 * bypass host array created in init that addBypassHosts extends. applyBoeFlag creates or deletes a
 * flag file under the app's files directory, and addInterceptor and reportJson pass their argument
 * on to d_2.a and c_2.a().a.
 */
package com.lm.components.network.settings

import android.content.Context
import com.bytedance.frameworks.baselib.network.c.c_2
import com.bytedance.retrofit2.c.a_2
import com.bytedance.ttnet.h.d_2
import com.lm.components.network.NetworkManager
import com.lm.components.network.utils.NetworkCrypto
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

internal class SettingsImpl : NetworkSettings {

    companion object {
        private const val TAG = "yxcore-yxnetwork-"
    }

    private var boeEnabled = false
    private val configJson = JSONObject()
    private val ignoreList = ArrayList<String>()
    private val hostMap = linkedMapOf<String, String>()
    private var hostSuffix = ""
    private var apiIHostSuffix = ""
    private var apiIHostPrefix = ""
    private var httpDnsUrl = ""
    private var defaultEnabled = true

    override var isStrictThreadCheck = false


    /**
     * addBypassHost reads this array back with optJSONArray. getConfigJson returns the same live
     * object, so a caller replacing this key changes what later additions go to.
     */
    init {
        configJson.put("bypass_boe_host_list", JSONArray())
    }

    override fun setBoeEnabled(boeEnabled: Boolean) {
        this.boeEnabled = boeEnabled
    }

    override fun isBoeEnabled(): Boolean {
        return this.boeEnabled
    }

    override fun isDefaultEnabled(): Boolean {
        return this.defaultEnabled
    }

    override fun getHostSuffix(): String {
        return this.hostSuffix
    }

    override fun getApiIHostSuffix(): String {
        return this.apiIHostSuffix
    }

    override fun getApiIHostPrefix(): String {
        return this.apiIHostPrefix
    }

    override fun getHttpDnsUrl(): String {
        return this.httpDnsUrl
    }

    fun addBypassHost(host: String) {
        configJson.optJSONArray("bypass_boe_host_list").put(host)

    }

    override fun addBypassHosts(list: List<String>) {
        list.forEach { it ->
            addBypassHost(it)
        }
    }

    override fun getConfigJson(): JSONObject {
        return configJson
    }

    override fun applyBoeFlag(context: Context, add: Boolean) {
        // Deleting when the file is absent just returns false, which is not checked; the log call
        // is skipped when NetworkManager's log is null.
        val flagPath = context.filesDir.absolutePath + File.separator + "ttnet_boe.flag"
        if (add) {
            val result = NetworkCrypto.createBoeFlag(flagPath)
            NetworkManager.get().log?.info(TAG, "create boe flag result = $result")
        } else {
            File(flagPath).delete()
        }
    }

    /**
     * add keeps duplicates and remove drops only the first match, so an entry added twice needs
     * two deletes to stop matching.
     */
    override fun updateIgnoreList(ignore: String, del: Boolean) {
        if (del) {
            ignoreList.remove(ignore)
        } else {
            ignoreList.add(ignore)
        }
    }

    /**
     * Substring match: a null url is never ignored, and an empty entry matches every non-null url.
     */
    override fun isIgnoredUrl(url: String?): Boolean {
        ignoreList.forEach {
            if (url != null && url.contains(it)) {
                return true
            }
        }
        return false
    }

    override fun hasHostMapping(url: String?): Boolean {
        hostMap.entries.forEach {
            if (url != null && url.contains(it.key)) {
                return true
            }
        }
        return false
    }


    /**
     * Only the first hostMap key contained in the url applies, in insertion order. A plain value
     * is joined with & when the url already has ? and with ? otherwise, so url a?x=1 with value
     * k=2 gives a?x=1&k=2, and url a gives a?k=2. A null url gives an empty string, an unmatched
     * url is returned unchanged, and an empty mapped value makes last() throw.
     */
    override fun appendQueryParams(url: String?): String {
        hostMap.entries.forEach {
            if (url != null && url.contains(it.key)) {
                val value = it.value
                val end = value.last()
                if (url.contains("?")) {
                    return when {
                        end == '&' -> {
                            url + value
                        }
                        end == '?' -> {
                            url + value.replace("?", "&")
                        }
                        else -> {
                            "$url&$value"
                        }
                    }
                } else {
                    return when {
                        end == '&' -> {
                            url + value.replace("&", "?")
                        }
                        end == '?' -> {
                            url + value
                        }
                        else -> {
                            "$url?$value"
                        }
                    }
                }
            }
        }
        return url ?: ""
    }

    override fun addInterceptor(interceptor: a_2) {
        d_2.a(interceptor)
    }

    /**
     * Only JSONException is caught here; anything else thrown by the log or c_2 call propagates.
     */
    override fun reportJson(json: String) {
        try {
            NetworkManager.get().log?.info(TAG, "json = $json")
            c_2.a().a(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


}
