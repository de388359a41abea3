package com.bytedance.helios.api.consumer

/**
 * Dispatched by EventDispatcher to the consumers.
 */
class BinderEvent : Event
