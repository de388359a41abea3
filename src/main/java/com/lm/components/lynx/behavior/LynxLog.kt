/*
 * Forwards tagged log messages at four levels to the logger in
 * LynxRuntimeInitializer.dependencies.
 */
package com.lm.components.lynx.behavior

import com.lm.components.lynx.LynxRuntimeInitializer

/**
 * Each call fetches the logger from the runtime dependencies rather than caching it.
 */
object LynxLog {
    /**
     * Returns the object itself, so LynxLog.instance.info(...) and LynxLog.info(...) reach the
     * same logger.
     */
    val instance get() = this

    fun info(tag: String, text: String) {
        LynxRuntimeInitializer.dependencies.logger.info(tag, text)
    }

    fun debug(tag: String, text: String) {
        LynxRuntimeInitializer.dependencies.logger.debug(tag, text)
    }

    fun warn(tag: String, text: String) {
        LynxRuntimeInitializer.dependencies.logger.warn(tag, text)
    }

    /**
     * Only error takes a throwable, which may be null and is passed on unchanged.
     */
    fun error(tag: String, text: String, throwable: Throwable?) {
        LynxRuntimeInitializer.dependencies.logger.error(tag, text, throwable)
    }
}
