/*
 * Connects alog settings to the Npth crash library. configure wraps the flush hook in
 * FlushCallbackAdapter and the file lister in UploadStrategyAdapter, then hands both, with the log
 * directory, to Npth.enableALogCollector. setRequestIntercept wraps a CrashRequestInterceptor in
 * RequestInterceptAdapter before registering it. setDeviceId passes the id to p.d().a.
 */
package com.lm.components.alog

import com.bytedance.crash.AttachUserData
import com.bytedance.crash.ICrashCallback
import com.bytedance.crash.Npth
import com.bytedance.crash.p
import com.lm.components.crash.AlogFileLister
import com.lm.components.crash.CrashRequestInterceptor
import java.util.concurrent.ConcurrentHashMap

/**
 * npth alog 日志上传配置的统一实现
 */
class NpthAlogConfigurator : AlogUploaderConfig {

    private val crashCallbacks: ConcurrentHashMap<Any, ICrashCallback> = ConcurrentHashMap<Any, ICrashCallback>()
    private val userDataMap: ConcurrentHashMap<Any, AttachUserData> = ConcurrentHashMap<Any, AttachUserData>()

    fun setDeviceId(deviceId: String) {
        p.d().a(deviceId)
    }

    fun setRequestIntercept(requestIntercept: CrashRequestInterceptor) {
        Npth.setRequestIntercept(RequestInterceptAdapter(requestIntercept))
    }

    /**
     * Callers that omit alogUploadStrategy get LatestLogFileStrategy, because an override uses the
     * default value declared in the interface.
     */
    override fun configure(
            alogFilePath: String,
            hooks: () -> Unit,
            alogUploadStrategy: AlogFileLister
    ) {
        Npth.enableALogCollector(
                alogFilePath,
                FlushCallbackAdapter(hooks),
                UploadStrategyAdapter(alogUploadStrategy)
        )
    }

}
