// Stands in for the Helios privacy SDK's audio/video statistics event.
package com.bytedance.helios.api.consumer.internal

import com.bytedance.helios.api.consumer.Event

class AvStatisticsEvent : Event
