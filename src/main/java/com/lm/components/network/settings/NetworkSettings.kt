package com.lm.components.network.settings

import android.content.Context
import com.bytedance.retrofit2.c.a_2
import org.json.JSONObject

/**
 * Network settings used by the client: the BOE switch, the URL ignore list, host mappings that
 * append query parameters, BOE bypass hosts and interceptors. In SettingsImpl, URL checks match a
 * key anywhere in the URL text, not only the host.
 */
interface NetworkSettings {

    /**
     * 设置是否 boe
     */
    fun setBoeEnabled(boeEnabled: Boolean)

    /**
     * 获取是否 boe
     */
    fun isBoeEnabled(): Boolean

    /**
     * 是否是屏蔽过的 url
     */
    fun isIgnoredUrl(url: String?): Boolean

    /**
     * 是否默认启用
     */
    fun isDefaultEnabled(): Boolean

    /**
     * 是否有 hostMapping
     */
    fun hasHostMapping(url: String?): Boolean

    /**
     * 获取 host 后缀
     */
    fun getHostSuffix(): String

    /**
     * 为匹配 hostMapping 的 url 追加参数
     */
    fun appendQueryParams(url: String?): String

    /**
     * 获取 apiHost 后缀
     */
    fun getApiIHostSuffix(): String

    /**
     * 记录并传递 json
     */
    fun reportJson(json: String)

    /**
     * 获取 apiHost 前缀
     */
    fun getApiIHostPrefix(): String

    /**
     * 获取配置 JSON 对象
     */
    fun getConfigJson(): JSONObject

    /**
     * 获取 httpDnsUrl
     */
    fun getHttpDnsUrl(): String

    /**
     * 应用 boe 标记
     * @param context 上下文
     * @param add 是否应用
     */
    fun applyBoeFlag(context: Context, add: Boolean)

    /**
     * 更新忽略列表
     * @param ignore 忽略的元素
     * @param del 是否删除
     */
    fun updateIgnoreList(ignore: String, del: Boolean)

    /**
     * 添加过滤的 host 列表
     * @param list 过滤的 host 列表
     */
    fun addBypassHosts(list: List<String>)

    /**
     * Whether requests on the main thread are refused.
     */
    val isStrictThreadCheck: Boolean

    /**
     * 添加一个拦截器
     */
    fun addInterceptor(interceptor: a_2)
}
