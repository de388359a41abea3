/*
 * Adds a fixed set of name/value entries to every request passing through the chain. intercept
 * calls buildCommonHeaders, which reads NetworkManager's common parameters and device. It builds
 * the fixed entries, then any non-empty extra keys, then a sign from HeaderUtils and its version.
 * The list from request.c is appended after these before the rebuilt request goes back to the
 * chain.
 */
package com.lm.components.network.client

import android.os.Build
import com.bytedance.retrofit2.b.b_2
import com.bytedance.retrofit2.c.a_2
import com.bytedance.retrofit2.u
import com.lm.components.network.NetworkManager
import com.lm.components.network.utils.HeaderUtils

internal class CommonHeaderInterceptor : a_2 {

    private fun buildCommonHeaders(): MutableList<b_2> {
        val list: ArrayList<b_2> = ArrayList()
        val commonParameter = NetworkManager.get().getCommonParams()
        val ssid = commonParameter.ssId
        val platform = commonParameter.platform
        val version = commonParameter.clientVersion
        val device = NetworkManager.get().device
        val tdid = device?.getClientId()
        val tiid = device?.getDeviceId()
        val uid = device?.getDeviceModel()
        // Whole seconds since the epoch, truncated to Int; for example 1234567 ms gives "1234".
        // The same string is sent as an entry and used in the sign.
        val deviceTime = ((System.currentTimeMillis() / 1000).toInt()).toString()

        list.add(b_2("Cache-Control", "no-cache"))
        list.add(b_2("lan", commonParameter?.language))
        list.add(b_2("pf", commonParameter?.platform))
        list.add(b_2("vr", commonParameter?.clientVersion))
        list.add(b_2("sysvr", commonParameter?.systemVersion))
        list.add(b_2("ch", commonParameter?.channelName))
        list.add(b_2("uid", uid))
        list.add(b_2("COMPRESSED", "1"))
        list.add(b_2("did", commonParameter?.uniquePseudoID))
        list.add(b_2("loc", commonParameter?.location))
        list.add(b_2("model", HeaderUtils.normalizeHeaderValue(Build.MODEL)))
        list.add(b_2("manu", HeaderUtils.normalizeHeaderValue(Build.MANUFACTURER)))
        list.add(b_2("GPURender", commonParameter?.gpuRender))
        list.add(b_2("ssid", ssid))
        list.add(b_2("appvr", commonParameter?.versionName))
        list.add(b_2("HDR-TDID", tdid))
        list.add(b_2("HDR-TIID", tiid))
        list.add(b_2("HDR-Device-Time", deviceTime))
        list.add(b_2("version_code", version))


        // Extra entries follow the fixed ones. Empty keys are skipped, and a key equal to a fixed
        // name yields a second entry because the list keeps duplicates.
        NetworkManager.get().getCommonParams().extParameterMap.forEach {
            if (it.key.length > 0) {
                list.add(b_2(it.key, it.value))
            }
        }
        // Needs a non-null device returning non-null IDs, since the !! operators throw otherwise;
        // the two sign entries are always added last.
        val sign = HeaderUtils.buildSign(platform, version, deviceTime, tdid!!, tiid!!, ssid)
        list.add(b_2("HDR-Sign", sign))
        val signVersion = HeaderUtils.signVersion()
        list.add(b_2("HDR-Sign-Ver", signVersion))
        return list
    }


    override fun intercept(chain: a_2.a_3): u<*> {
        val request = chain.a()
        val headers: MutableList<b_2> = buildCommonHeaders()
        // Common entries stay ahead of those already held in request.c.
        headers.addAll(request.c)
        val newRequest = request.b()
                .a(headers)
                .a(request.a, request.a())
                .a()
        return chain.a(newRequest)

    }


}
