/*
 * Sets up ALog from a LogConfig and a debug flag, then reports the init step. Sizes, directory and
 * prefix come from the config, while the level and the file and console switches follow isDebug.
 */
package com.lm.components.log

import android.content.Context
import android.util.Log
import com.ss.android.agilelogger.ALog

object LogInitializer {

    fun init(
        context: Context?,
        isDebug: Boolean,
        config: LogConfig,
        reporter: EventReporter?
    ) {
        try {
            ALog.setDebug(isDebug)
            // A null context throws at the !! here, and the catch below prints it, so ALog.init is
            // skipped and no step is reported.
            val alogConfig = com.ss.android.agilelogger.a_2.a_3(context!!)
                .c(if (isDebug) Log.VERBOSE else Log.INFO)  // 日志等级
                .a(config.maxFileSize)
                .b(config.maxBufferSize)
                .b(!isDebug && config.enableFile) //是否开启本地文件日志
                .a(!isDebug && config.enableConsole) //是否打印在Console
                .b(config.logDir) //本地文件log文件存储路径
                .a(config.fileNamePrefix)  //设置日志文件前缀
                .a()
            ALog.init(alogConfig)
            if (reporter != null) {
                reporter.report("wsp_core_init_step", mapOf("step" to "sdk_alog_init"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
