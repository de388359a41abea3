/*
 * Rewrites each outgoing request so it carries device, install, app-version, model and environment
 * headers. intercept builds a header list from the request URL, adds the request's own headers,
 * rebuilds the request with that list and hands it to the chain.
 */
package com.bytedance.heycan.init.sdk.core

import android.os.Build
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.retrofit2.b.b_2 as Header
import com.bytedance.retrofit2.c.a_2 as Interceptor
import com.bytedance.retrofit2.u

class HeaderInterceptor : Interceptor {

    private fun buildHeaders(url: String): ArrayList<Header> {
        val list = ArrayList<Header>()
        val ppe = if (DevConfig.isOpenPPE) "1" else "0"
        // Whole seconds, truncated: 12345678 ms becomes "12345".
        val deviceTime = (System.currentTimeMillis() / 1000).toString()
        list.add(Header("HDR-Device-Time", deviceTime))
        list.add(Header("HDR-TDID", AppInfo.deviceIdLiveData.value))
        list.add(Header("HDR-TIID", AppInfo.installIdLiveData.value))
        list.add(Header("appid", "" + AppInfo.getBuildCode()))
        list.add(Header("appvr", AppInfo.getVersionName()))
        list.add(Header("device_type", Build.MODEL))
        list.add(Header("device_brand", Build.BRAND))
        list.add(Header("X-USE-PPE", ppe))
        val placeholder = DevConfig.placeholder
        // On this host, X-TT-ENV is added only when placeholder is non-empty, together with a
        // second X-USE-PPE of "1". Every other URL always gets X-TT-ENV from ttEnv.
        if (url.contains("resource-host.example")) {
            if (placeholder.isNotEmpty()) {
                list.add(Header("X-TT-ENV", placeholder))
                list.add(Header("X-USE-PPE", "1"))
            }
        } else {
            list.add(Header("X-TT-ENV", DevConfig.ttEnv))
        }
        return list
    }

    @Throws(Exception::class)
    override fun intercept(chain: Interceptor.a_3): u<*> {
        var request = chain.a()

        val url = chain.a().url
        val list = buildHeaders(url)
        val names = list.map { it.a }
        val headers = chain.a().c
        // Existing headers are kept only when their a is not among the built names, so a built
        // header wins over an incoming one with the same a.
        for (header in headers) {
            if (!names.contains(header.a)) {
                list += header
            }
        }

        val builder = request.b()
        builder.a(list)
        request = builder.a(request.a, request.a()).a()

        return chain.a(request)
    }

    companion object
}
