/*
 * Holds an optional logger and a thread count, starting at null and zero.
 */
package com.bytedance.rule.service

class Metrics {
    var logger: Logger? = null
    var threadCount = 0
}
