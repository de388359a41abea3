package com.lm.components.lynx.behavior

import com.lm.components.lynx.LynxRuntimeInitializer

/**
 * Each call fetches the logger from the runtime context rather than caching it.
 */
object LynxLog {
    fun info(tag: String, text: String) {
        LynxRuntimeInitializer.instance.getContext().initLogger().info(tag, text)
    }

    fun debug(tag: String, text: String) {
        LynxRuntimeInitializer.instance.getContext().initLogger().debug(tag, text)
    }

    fun warn(tag: String, text: String) {
        LynxRuntimeInitializer.instance.getContext().initLogger().warn(tag, text)
    }

    /**
     * Callers must always pass a non-null throwable.
     */
    fun error(tag: String, text: String, throwable: Throwable) {
        LynxRuntimeInitializer.instance.getContext().initLogger().error(tag, text, throwable)
    }
}
