package com.bytedance.timonlibrary.monitor.api.call

/**
 * PrivacyEvent 表示一个隐私事件，用于跟踪和记录隐私权限使用情况。
 *
 * 通用参数/公共参数:
 * @property apiId 监控API编号。
 * @property threadName 线程名称。
 * @property clazzName 方法所属类名。
 * @property method 方法名。
 * @property privacyType 隐私权限/SDK类型。
 * @property invokeTime 方法调用时间戳。
 * @property isReflection 是否是反射调用
 * @property isDowngrade 是否走SDK拦截处理。
 * @property throwable 堆栈数据
 * @property npthSampleRate 上传到Npth的比例
 * @property applogSampleRate 上传到Applog的比例
 * @property eventType 事件类型
 * @property stackTrace 堆栈
 * @property extraParameter 额外的参数
 * @property envParams 规则引擎的环境上下文参数
 */
data class PrivacyEvent(
    @JvmField val eventType: String,
    //api编号
    @JvmField val apiId: Int,
    //类名
    @JvmField val clazzName: String,
    //方法名
    @JvmField val method: String,
    //SDK类型
    @JvmField val privacyType: String,
    //线程名
    @JvmField val threadName: String,
    //方法调用时间
    @JvmField val invokeTime: Long,
    //是否是反射调用
    @JvmField var isReflection: Boolean = false,
    //是否走sdk拦截处理
    @JvmField var isDowngrade: Boolean = false,
    //堆栈数据
    @JvmField var throwable: Throwable? = null,
    //环境上下文参数
    @JvmField var envParams: Map<String, String> = mutableMapOf(),
    //上传到Npth的比例
    @JvmField var npthSampleRate: Int = 0,
    //上传到Applog的比例
    @JvmField var applogSampleRate: Int = 0,
    //堆栈字符串
    @JvmField var stackTrace: String? = null,
    //额外的参数
    @JvmField var extraParameter: String? = null
) {

    //设置上下文参数
    fun setEnvParams(envParams: Map<String, String>) {
        // Replaces the whole map rather than merging, and assigns the caller's map itself without
        // copying.
        this.envParams = envParams
    }

    /**
     * Starts from a copy of envParams, then overwrites four fixed keys, so an env entry with the
     * same key loses. The extra parameter value may be null.
     */
    fun toRuleParams() = HashMap<String, String?>(envParams).apply {
        this["rule_engine_param_privacyType"] = privacyType
        this["rule_engine_param_className"] = clazzName
        this["rule_engine_param_method"] = method
        this["rule_engine_param_extra_parameter"] = extraParameter
    }

    /**
     * Flags use "1" or "0" like buildRuleParams, and the time is its decimal string, e.g. 1234
     * becomes "1234".
     */
    fun toRuleParamsWithTime() = toRuleParams().apply {
        this["rule_engine_param_invokeTime"] = invokeTime.toString()
        this["rule_engine_param_isReflection"] = if (isReflection) "1" else "0"
        this["rule_engine_param_isDowngrade"] = if (isDowngrade) "1" else "0"
    }

    /**
     * Holds a single key; events from reportApiEvent carry "Privacy-API-Call".
     */
    fun toEventTypeParams() = hashMapOf<String, String>().apply {
        this["EventType"] = eventType
    }
}
