package com.bytedance.helios.sdk.detector

/**
 * A detector over one hook table: each call is handed to handle, which reports it (dispatch),
 * reports it with the ids it relates to, or reports it once per id (reportOnce).
 */
abstract class BaseHookDetector : HookDetector() {
    private val reported = mutableSetOf<Int>()

    abstract val type: String

    abstract fun handle(param: DetectionContext, throwable: Throwable)

    /** The ids a call of apiId belongs with (a stop with its start); none by default. */
    open fun getRelatedIds(apiId: Int): List<Int> = emptyList()

    protected fun registerHookInfo(info: HookInfo) {
        for (i in info.apiIds.indices) {
            registerApi(info.apiIds[i], ApiConfig(info.shortName, info.name, info.apiIds[i], info.apiNames[i], info.apiTypes[i]))
        }
    }

    override fun report(dc: DetectionContext, e: Throwable?) {
        handle(dc, e ?: Throwable("${dc.apiId} SensitiveApiException"))
    }

    protected fun dispatch(config: ApiConfig, param: DetectionContext, throwable: Throwable) {
        param.extras["DetectorType"] = type
        param.extras["RelatedIds"] = getRelatedIds(config.id)
        reportDetection(param, throwable)
    }

    protected fun dispatch(config: ApiConfig, param: DetectionContext, relatedIds: List<Int>) {
        param.extras["DetectorType"] = type
        param.extras["RelatedIds"] = relatedIds
        reportDetection(param, Throwable("${config.groupId}.${config.apiName} SensitiveApiException"))
    }

    protected fun reportOnce(param: DetectionContext) {
        val first = synchronized(reported) { reported.add(param.apiId) }
        if (first) {
            val config = getApiConfig(param.apiId)
            dispatch(config, param, Throwable("${config.groupId}.${config.apiName} SensitiveApiException"))
        }
    }
}
