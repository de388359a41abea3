/*
 * Declares one configure call taking a log directory path, a hook function, and a file lister that
 * defaults to LatestLogFileStrategy.
 */
package com.lm.components.alog

import com.lm.components.crash.AlogFileLister

interface AlogUploaderConfig {
    /**
     * 此接口只定义接口参数，具体的SDK配置请实现类自定义实现
     */
    fun configure(
            alogFilePath: String,
            hooks: () -> Unit,
            alogUploadStrategy: AlogFileLister = LatestLogFileStrategy()
    )
}
