/*
 * Looks up the auto-test consumer by class name through ConsumerBase's reflective cache.
 */
package com.bytedance.helios.api.consumer

abstract class AutoTestConsumerHolder : ConsumerBase() {
    companion object {

        fun getAutoTestConsumer(): Consumer {
            return getConsumer("com.bytedance.helios.tools.autotest.AutoTestConsumer")
        }
    }
}
