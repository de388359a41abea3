package com.bytedance.helios.api.consumer

/**
 * Anything EventDispatcher hands to consumers.
 */
interface Event
