package com.bytedance.heycan.mediaselector.config

interface Logger2 {
    /**
     * Log info.
     *
     * @param tag
     * @param msg
     */
    fun logInfo(tag: String, msg: String)

    /**
     * Log error.
     *
     * @param tag
     * @param msg
     */
    fun logError(tag: String, msg: String)
}
