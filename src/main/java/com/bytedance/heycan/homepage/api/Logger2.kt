package com.bytedance.heycan.homepage.api

/**
 * The throwable argument of error defaults to null, so it may be omitted.
 */
interface Logger2 {

    /**
     * 打印信息
     *
     * @param tag 日志标签
     * @param message 日志内容
     */
    fun info(tag: String, message: String);

    /**
     * 打印错误信息
     *
     * @param tag 日志标签
     * @param message 日志内容
     * @param throwable 异常
     */
    fun error(tag: String, message: String, throwable: Throwable? = null)
}
