// Stands in for the Helios privacy SDK's settings provider, which the app implements: it builds
// the settings model (a), takes the SDK's log lines (a), is told when the SDK is ready (d) and
// gives an extra string (c).
package com.bytedance.helios.api.config

abstract class c_2 {
    abstract fun a(settings: e?): AbstractSettingsModel
    abstract fun a(logModel: com.bytedance.helios.api.c.a_2)
    abstract fun d()
    abstract fun c(): String
}
