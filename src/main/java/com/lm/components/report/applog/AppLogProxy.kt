/*
 * Forwards each call to x, v, g or the a_2 and b_2 classes under descriptive names, keeping no
 * state of its own, so results come straight back.
 */
package com.lm.components.report.applog

import android.content.Context
import com.ss.android.common.applog.g
import com.ss.android.common.applog.v
import com.ss.android.common.applog.x
import org.json.JSONObject

/**
 * 主要代理applog 对外方法
 */
class AppLogProxy {


    fun init() {
        x.a();
    }

    /**
     * Both common-param methods pass the same com.bytedance.d.a_2.L0 constant as their last
     * argument.
     */
    fun addCommonParams(url: String?, isApi: Boolean): String =
            v.a(url, isApi, com.bytedance.d.a_2.L0);

    fun addCommonParamsToMap(map: MutableMap<String, String>?, isApi: Boolean) {
        v.a(map, isApi, com.bytedance.d.a_2.L0);
    }

    fun sendDomainStat(context: Context?, domainStat: JSONObject?) {
        // Sent under the fixed name get_domain_stat with an empty label and zero values.
        com.ss.android.common.b.b_2.a(context, "get_domain_stat", "", 0, 0, domainStat);
    }


    fun setUserId(userId: String?) {
        g.a().a(userId);
    }

    fun setCollectEnabled(enabled: Boolean, context: Context?) {
        g.a().a(enabled, context);
    }

    fun getUserId(): String? = g.a().b()

    fun getVersion() = x.g();

    fun flush() {
        com.ss.android.common.applog.a_2.F();
    }
}
