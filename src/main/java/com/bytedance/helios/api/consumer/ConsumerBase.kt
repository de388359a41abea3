/*
 * Loads a consumer by reflection from its class's static INSTANCE field and caches it by class
 * name; if loading or casting fails, a no-op consumer is cached instead, so that lookup is never
 * retried.
 */
package com.bytedance.helios.api.consumer

import java.util.concurrent.ConcurrentHashMap

abstract class ConsumerBase : Consumer {
    companion object {
        private var consumerCache = ConcurrentHashMap<String, Consumer>()
        fun getConsumer(consumerClassName: String): Consumer {
            if (consumerCache[consumerClassName] == null) {
                synchronized(consumerCache) {
                    // Checked again under the lock so two threads can't both load the same class.
                    if (consumerCache[consumerClassName] == null) {
                        consumerCache[consumerClassName] = try {
                            val clazz = Class.forName(consumerClassName)
                            clazz.getField("INSTANCE").get(clazz) as Consumer
                        } catch (e: Throwable) {
                            noOpConsumer
                        }
                    }
                }
            }
            return consumerCache[consumerClassName]!!
        }

        private val noOpConsumer = object : Consumer {
            override fun onEvent(aEvent: Event) {
            }
        }
    }
}
