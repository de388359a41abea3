/*
 * Logs and forwards analytics calls. init, resume and pause go to x. The three reportEvent
 * variants log the event and argument through ReportManager.logger, then send them to
 * com.ss.android.common.b.a_2. The category/tag methods forward to b_2 or the applog a_2
 * unchanged. Nothing is kept between calls.
 */
package com.lm.components.report.applog

import android.content.Context
import com.lm.components.report.ReportManager
import com.ss.android.common.applog.x
import org.json.JSONException
import org.json.JSONObject

class ReportImpl {

    private val tag = "yxcore-yxreport-ReportImpl"
    private val separator = "-------------------------------------------------------------------------------------------------"

    /**
     * 初始化Application
     */
    fun init(app: Context) {
        x.a(app)
    }

    /**
     * activity resume 时回调
     */
    fun resume(context: Context) {
        x.c(context)
    }


    /**
     * activity pause 时回调
     */
    fun pause(context: Context) {
        x.b(context)
    }


    /**
     * 埋点上报
     *
     * @param eventId  事件id
     * @param argument 属性
     */
    fun reportEvent(eventId: String, argument: Map<String, String>?) {
        // Each value becomes a string property and null values become empty strings; a null or
        // empty map sends an empty JSON object.
        val jsonObject = JSONObject()
        if (!argument.isNullOrEmpty()) {
            try {
                for (key in argument.keys) {
                    jsonObject.put(key, argument[key] ?: "")
                }
            } catch (e: JSONException) {
                // A JSONException ends the loop, so later keys are dropped, but the event is still
                // sent with the keys already added.
                e.printStackTrace()
            }
        }
        ReportManager.logger?.info(tag, "report---> eventId:$eventId\nargument:$jsonObject")

        ReportManager.logger?.info(tag, separator)
        com.ss.android.common.b.a_2.a(eventId, jsonObject)
    }

    fun reportEventJson(eventId: String, argument: JSONObject?) {
        ReportManager.logger?.info(tag, "report---> eventId:$eventId\nargument:$argument\n")
        ReportManager.logger?.info(tag, separator)
        // Unlike reportEvent, the argument is passed through as given, null included.
        com.ss.android.common.b.a_2.a(eventId, argument)
    }

    fun reportEventMap(eventId: String, argument: HashMap<String, Any>?) {
        val jsonObject = JSONObject()
        if (!argument.isNullOrEmpty()) {
            try {
                for (key in argument.keys) {
                    // Values keep their own type through put(String, Object); a null value is
                    // replaced with an empty string.
                    jsonObject.put(key, argument[key] ?: "")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        ReportManager.logger?.info(tag, "report---> eventId:$eventId\nargument:$jsonObject")
        ReportManager.logger?.info(tag, separator)
        com.ss.android.common.b.a_2.a(eventId, jsonObject)
    }

    /**
     * Only this variant takes nullable value and extValue and routes to the applog a_2;
     * reportTimedEvent takes non-null longs and routes to b_2.
     */
    fun reportTimedEventBoxed(
        context: Context?,
        category: String?,
        tag: String?,
        label: String?,
        value: Long?,
        extValue: Long?,
        extra: JSONObject?
    ) {
        // Null value or extValue are sent as 0.
        com.ss.android.common.applog.a_2.a(
            context, category, tag, label,
            value ?: 0, extValue ?: 0, extra
        )
    }

    fun reportSimpleEvent(context: Context?, category: String?, tag: String?) {
        com.ss.android.common.b.b_2.a(context, category, tag)
    }

    fun reportTimedEvent(
        context: Context?,
        category: String?,
        tag: String?,
        label: String?,
        value: Long,
        extValue: Long,
        extra: JSONObject?
    ) {
        com.ss.android.common.b.b_2.a(
            context, category, tag, label,
            value, extValue, extra
        )
    }
}
