/*
 * Receives one report by service name, with category, metric and extra objects.
 */
package com.bytedance.rule.service

import org.json.JSONObject

interface ReportSink {
    fun report(serviceName: String, category: JSONObject?, metric: JSONObject?, extra: JSONObject?)
}
