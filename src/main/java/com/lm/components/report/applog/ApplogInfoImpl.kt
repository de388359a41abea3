/*
 * Copies values read from x into the Keva repo applog_info_properties, which DeviceInfoImpl also
 * uses, and fetches a token from OaidProvider. init must run first, since it sets the context and
 * repo that every other method uses. refresh stores values only once x.b() is non-empty. It then
 * fetches the token and, while none is stored, registers lifecycle listeners that retry the fetch,
 * capped at 15 attempts.
 */
package com.lm.components.report.applog

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.bytedance.keva.Keva
import com.bytedance.keva.KevaBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lm.components.report.ActivityLifeCycleManager
import com.lm.components.report.ActivityLifeCycleManager.LifecycleListener
import com.lm.components.report.ReportManager
import com.lm.components.report.oaid.OaidProvider
import com.ss.android.common.applog.x
import java.lang.reflect.Type

/**
 * applog info 本地化
 *
 */
class ApplogInfoImpl : ApplogInfo {
    private var keva: Keva? = null
    private var appContext: Context? = null

    private val lifecycleListener: LifecycleListener = object : LifecycleListener() {
        override fun onForeground() {
            updateQueryTimes()
        }

        override fun onBackground() {
            updateQueryTimes()
        }

        override fun onActivityResumed(activity: Activity) {
            updateQueryTimes()
        }
    }

    override fun init(context: Context) {
        appContext = context
        //keva
        KevaBuilder.getInstance().setContext(context.applicationContext)
        keva = Keva.getRepo("applog_info_properties", 1)
        refresh()
    }

    override fun refresh() {
        // Read before anything is stored. It is true when the service_did that DeviceInfoImpl
        // writes is missing or empty, and that triggers the broadcast below.
        var isDeviceIdChanged = keva?.getString("service_did", "").isNullOrEmpty()
        val isInit = !TextUtils.isEmpty(x.b())
        if (isInit) {
            ReportManager.logger?.warn("yxcore-yxreport-ApplogInfoImpl", "did = ${x.b()},iid = ${x.d()}")
            //update applog info below
            keva?.storeString("service_client_id", x.c())
            keva?.storeString("service_client_udid", x.c())
            keva?.storeString("service_ab_sdk_version", x.f())
            //get ssid map
            val ssidMap = HashMap<String, String>()
            // x.a fills ssidMap in place, and the map is saved as a JSON string for getSsidMap to
            // parse.
            x.a(ssidMap)
            keva?.storeString("service_ssid_map", Gson().toJson(ssidMap))
            keva?.storeString("service_header_map", x.e()?.toString() ?: "")
            keva?.storeString("service_sig_hash", x.f())
            registerLifecycleCallbacks()
            //发送前提：之前没有存储设备码
            if (isDeviceIdChanged) {
                //发送广播
                appContext?.sendBroadcast(Intent("com.lemon.workspace.apploginfo"))
            }
        }
    }


    /**
     * 注册 监听事件
     */
    private fun registerLifecycleCallbacks() {
        //update at first
        updateQueryTimes()
        // Listeners are added only while no token is stored and the application context is an
        // Application.
        if ((getStoredToken() ?: "").isEmpty()) {
            val context = appContext?.applicationContext
            if (context is Application) {
                ActivityLifeCycleManager.addListener(lifecycleListener)
                ActivityLifeCycleManager
                        .register(appContext?.applicationContext as Application)
            }
        }
    }

    fun updateQueryTimes() {
        // The counter lives in Keva, so the limit spans restarts; with 14 stored, one more fetch
        // runs, then 15 stops all.
        val queryTimes = keva?.getInt("service_query_oo_aa_ii_dd_times", 0)
        if (queryTimes != null) {
            if (getStoredToken().isNullOrBlank() && queryTimes < 15) {
                appContext?.let {
                    keva?.storeString("service_oo_aa_ii_dd", OaidProvider.getOaid(it))
                }
                keva?.storeInt("service_query_oo_aa_ii_dd_times", queryTimes + 1)
            }
        }
    }

    override fun getSsidMap(): Map<String, String> {
        val data: Type = object : TypeToken<Map<String, String>>() {}.type
        // Parses the JSON string written by refresh back into a string map.
        return Gson().fromJson(keva?.getString("service_ssid_map", ""), data)
    }

    fun getStoredToken(): String? {
        return keva?.getString("service_oo_aa_ii_dd", "")
    }

    override fun getAppLogId(): String {
        return com.ss.android.common.applog.a_2.i() ?: ""
    }

}
