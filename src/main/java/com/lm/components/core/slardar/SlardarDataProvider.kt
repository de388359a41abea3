/*
 * Lets the APM component flush and collect log files by delegating to the log component's Logger2.
 */
package com.lm.components.core.slardar

import com.lm.components.apm.LogFileFetcher
import com.lm.components.log.Logger2
import org.json.JSONObject

/**
 * 日志收集
 */
class SlardarDataProvider : LogFileFetcher {
    override fun flush() {
        Logger2.flush()
    }

    /**
     * Only the time range is forwarded; categories is ignored.
     */
    override fun getLogFiles(startTimeStamp: Long, endTimeStamp: Long, categories: JSONObject?): List<String> {
        return Logger2.getLogFiles(startTimeStamp, endTimeStamp)
    }
}
