/*
 * Abstract source of collected JsbEvents; EventDispatcher reads jsbEvents to fill privacy events
 * lacking a source.
 */
package com.bytedance.helios.api.consumer

/**
 * 收集并提供JsbEvent事件
 */
abstract class JsbEventFetcher {

    abstract val jsbEvents: List<JsbEvent>

    abstract fun addJsbEvent(jsbEvent: JsbEvent)

    companion object{

        private const val TAG = "JsbEventFetcher"

        var INSTANCE: JsbEventFetcher? = null
    }
}
