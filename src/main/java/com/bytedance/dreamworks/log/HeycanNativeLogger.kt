/*
 * Routes native log callbacks to LogFacade: verbose, info, debug and warn all go to debug, and
 * error goes to error. The file, line and function arguments are dropped.
 */
package com.bytedance.dreamworks.log

import com.bytedance.heycan.logging.LogFacade

class HeycanNativeLogger : INativeLogger {

    override fun v(tag: String, file: String, line: Int, func: String, message: String) {
        LogFacade.debug(tag, message)
    }

    override fun i(tag: String, file: String, line: Int, func: String, message: String) {
        LogFacade.debug(tag, message)
    }

    override fun d(tag: String, file: String, line: Int, func: String, message: String) {
        LogFacade.debug(tag, message)
    }

    override fun w(tag: String, file: String, line: Int, func: String, message: String) {
        LogFacade.debug(tag, message)
    }

    override fun e(tag: String, file: String, line: Int, func: String, message: String) {
        LogFacade.error(tag, message)
    }

    companion object {

        var instance: HeycanNativeLogger? = null

        /**
         * Each call replaces instance with the newest logger, so instance stays null until create
         * is first called.
         */
        fun create(): HeycanNativeLogger = HeycanNativeLogger().also {
            instance = it
        }
    }
}
