package com.lm.components.log

/**
 * The constructor is private, so instances come only from LogConfigBuilder.build().
 */
class LogConfig private constructor() {

    var flushInterval: Int = -1
    var maxFileSize: Int = 0  //最大文件容量 默认20M
    var maxBufferSize: Int = 0  // hot cache 默认 2M
    var logLevel: Int = 0   // 日志等级
    var fileNamePrefix: String? = null //文件日志前缀
    var logDir: String? = null  // 日志目录
    var enableConsole: Boolean = false // 是否开启控制台打印
    var maxFileCount: Int = 0  //最多可缓存多少个文件
    var enableFile: Boolean = false

    class LogConfigBuilder {
        /**
         * 20 * 1024 * 1024 = 20971520 bytes.
         */
        private var maxFileSize = 20 * 1024 * 1024
        /**
         * 2 * 1024 * 1024 = 2097152 bytes.
         */
        private var maxBufferSize = 2 * 1024 * 1024
        /**
         * These fields have no setters. build() therefore always yields logLevel 0, a null
         * prefix, console and file on, 3 files and flushInterval -1.
         */
        private var logLevel = 0
        private var namePrefix: String? = null
        private var logDirectory: String? = null
        private var enableConsole = true
        private var enableFile = true
        private var maxFileCount = 3
        private var flushInterval = -1

        fun setMaxFileSize(maxFileSize: Int): LogConfigBuilder {
            this.maxFileSize = maxFileSize
            return this
        }

        fun setMaxBufferSize(maxBufferSize: Int): LogConfigBuilder {
            this.maxBufferSize = maxBufferSize
            return this
        }

        fun setLogDir(logDir: String?): LogConfigBuilder {
            this.logDirectory = logDir
            return this
        }

        fun build(): LogConfig {
            val logConfig = LogConfig()
            logConfig.flushInterval = flushInterval
            logConfig.maxFileSize = maxFileSize
            logConfig.maxBufferSize = maxBufferSize
            logConfig.fileNamePrefix = namePrefix
            // The builder's logLevel is copied into the config's logLevel.
            logConfig.logLevel = logLevel
            logConfig.logDir = logDirectory
            logConfig.enableConsole = enableConsole
            logConfig.enableFile = enableFile
            logConfig.maxFileCount = maxFileCount
            return logConfig
        }
    }


}
