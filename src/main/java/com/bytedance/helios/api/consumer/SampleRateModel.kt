/*
 * Groups boolean sampling switches for app ops, auto-start, SDK exceptions and ALog fetching with
 * the default low-priority settings.
 */
package com.bytedance.helios.api.consumer

data class SampleRateModel(
        //app ops采样率情况，如果false则不接收
        val appOpsConfig: Boolean,
        //是否开启自启动监控精确到应用
        val autoStartConfig: Boolean,
        //netsquid/logger等第三方sdk异常
        val exceptionConfig: Boolean,
        //拉取alog，地址+ key文件
        val exceptionAlogConfig: Boolean,
        //所有非tma接口采样配置
        val defaultLowPriorityConfig: DefaultSampleRateModel
)
