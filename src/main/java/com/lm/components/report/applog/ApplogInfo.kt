/*
 * Declares an applog data store: call init first, then refresh or read its values.
 */
package com.lm.components.report.applog

import android.content.Context

interface ApplogInfo {
    fun init(context: Context)

    /**
     * 刷新device id相关的数据
     */
    fun refresh()

    fun getSsidMap(): Map<String, String>

    fun getAppLogId(): String
}
