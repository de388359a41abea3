// Stands in for the Helios privacy SDK's environment: the application the SDK was started with
// (set by its entry point's init) and the report config (how long a report waits before it is
// handed on).
package com.bytedance.helios.sdk

import android.app.Application

object HeliosEnvImpl {
    class CrpConfig(val reportDelayedMills: Long = 0L)

    @Volatile
    private var application: Application? = null

    val crpConfig = CrpConfig()

    fun setApplication(application: Application) {
        this.application = application
    }

    fun getApplication(): Application? = application
}
