/*
 * Looks up the SkyEye consumer by class name through ConsumerBase's reflective cache.
 */
package com.bytedance.helios.api.consumer

abstract class SkyEyeConsumerHolder : ConsumerBase() {
    companion object {

        fun getSkyEyeConsumer(): Consumer {
            return getConsumer("com.bytedance.helios.tools.skyeye.SkyEyeConsumer")
        }
    }
}
