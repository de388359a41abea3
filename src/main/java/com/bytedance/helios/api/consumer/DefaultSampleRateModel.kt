package com.bytedance.helios.api.consumer

/**
 * These three flags are read as a group through SampleRateModel.defaultLowPriorityConfig.
 */
data class DefaultSampleRateModel(
        //采样率情况，如果false则不接收
        val monitorNormal: Boolean,
        //默认只采集errorException
        val monitorError: Boolean,
        //是否开启拦截 sdk exception
        val interceptError: Boolean
)
