/*
 * Library-wide logging facade. It prefixes every tag with "Timon-" and delegates to one lazily
 * created AgileLogSink, e.g. info("ConfigUtils", m) logs m under Timon-ConfigUtils.
 */
package com.bytedance.timonlibrary.core

object TimonLogger {
    /**
     * lazy uses synchronized initialisation by default, so concurrent first calls still create a
     * single sink.
     */
    private val sinkLazy = lazy { AgileLogSink() }
    private fun getSink(): LogSink = sinkLazy.value

    fun debug(tag: String, message: String) = getSink().debug("Timon-$tag", message)
    fun verbose(tag: String, message: String) = getSink().verbose("Timon-$tag", message)
    fun info(tag: String, message: String) = getSink().info("Timon-$tag", message)
    fun warn(tag: String, message: String) = getSink().warn("Timon-$tag", message)
    fun error(tag: String, message: String) = getSink().error("Timon-$tag", message)
    fun warnWithThrowable(tag: String, message: String, ex: Throwable?) = getSink().warnWithThrowable("Timon-$tag", message, ex)
    fun errorWithThrowable(tag: String, message: String, ex: Throwable?) = getSink().errorWithThrowable("Timon-$tag", message, ex)
}
