/*
 * Routes audio-capture detections for the ids in AudioRecordHookInfo. handle sends ids whose
 * config has type 3 through a fixed table, and sends every other id to the throwable-based
 * dispatch. getRelatedIds pairs a stop or release id with the start ids it closes.
 */
package com.bytedance.helios.sdk.detector

object AudioRecordDetector : BaseHookDetector() {

    init {
        registerHookInfo(AudioRecordHookInfo)
    }

    override val type: String
        get() = AudioRecordHookInfo.shortName

    override val apiIds: IntArray
        get() = AudioRecordHookInfo.apiIds

    override fun handle(param: DetectionContext, throwable: Throwable) {
        // The !! throws if this id was never registered in apiConfigs.
        val config = apiConfigs[param.apiId]!!

        if (config.type == 3) {
            when (param.apiId) {
                100404,
                100405 -> reportOnce(param)

                // Each error callback is dispatched against the start ids it refers to; 102202
                // covers both 100400 and 100402.
                102200 -> dispatch(
                    config,
                    param,
                    listOf(100400)
                )

                102201 -> dispatch(
                    config,
                    param,
                    listOf(100401)
                )

                102202 -> dispatch(
                    config,
                    param,
                    listOf(
                        100400,
                        100402
                    )
                )

                else -> {}
            }
        } else {
            dispatch(config, param, throwable)
        }
    }

    override fun getRelatedIds(apiId: Int): List<Int> {
        return when (apiId) {
            100401 -> return listOf(100400)
            100403 -> return listOf(
                100402,
                100400
            )
            100501 -> return listOf(100500)
            100503 -> return listOf(100502)
            else -> emptyList()
        }
    }

}
