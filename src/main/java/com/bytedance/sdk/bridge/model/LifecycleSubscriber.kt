/*
 * Pairs a subscriber with an optional Lifecycle and a sticky flag, true by default.
 */
package com.bytedance.sdk.bridge.model

import androidx.lifecycle.Lifecycle

class LifecycleSubscriber(val subscriber: Any,
                          var sticky: Boolean = true,
                          val lifecycle: Lifecycle? = null)
