// Stands in for the Helios privacy SDK's app-ops monitor event.
package com.bytedance.helios.api.consumer.internal

import com.bytedance.helios.api.consumer.Event

class AppOpsApmEvent : Event
