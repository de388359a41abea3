// Stands in for the Helios privacy SDK's event reporter: after the delay asked for, the event goes
// to the SDK's event dispatcher, which hands it to the registered handlers and consumers.
package com.bytedance.helios.sdk.report

import com.bytedance.helios.api.consumer.EventDispatcher
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.common.utils.HandlerUtils

object EventReporter {
    @JvmStatic
    fun report(event: PrivacyEvent, delayMills: Long) {
        HandlerUtils.getHandler().postDelayed({ EventDispatcher.dispatchPrivacyEvent(event) }, delayMills)
    }
}
