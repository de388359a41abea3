/*
 * Contract for flushing pending logs and then listing log files by time range.
 */
package com.lm.components.apm

import org.json.JSONObject

interface LogFileFetcher {
    fun flush()

    fun getLogFiles(startTime: Long, endTime: Long, parameters: JSONObject?): List<String>
}
