package com.lm.components.apm.api

import org.json.JSONObject

/**
 * Both callbacks default to null, so callers can pass only the path, time range and session they
 * have.
 */
interface ApmUploadService {
    /**
     * 立即上传 ALOG 日志到服务端
     * @param alogPath 日志文件路径
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param sessionId 会话ID
     * @param onFlush 刷新回调
     * @param onResult 结果回调
     */
    fun activeUploadAlog(
        alogPath: String?,
        startTime: Long,
        endTime: Long,
        sessionId: String?,
        onFlush: (() -> Unit)? = null,
        onResult: ((Boolean, JSONObject?) -> Unit)? = null
    )
}
