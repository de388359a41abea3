// Stands in for the Helios privacy SDK's exception event: the thread, the throwable and where.
package com.bytedance.helios.api.exception

import com.bytedance.helios.api.consumer.Event

class ExceptionEvent(val thread: Thread, val throwable: Throwable, val label: String) : Event
