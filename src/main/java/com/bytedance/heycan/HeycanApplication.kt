/*
 * Brackets construction, attachBaseContext and onCreate with start and end AppAgent.onTrace calls,
 * and in onCreate runs app initialization before registering the activity callbacks.
 */
package com.bytedance.heycan

import android.app.Application
import android.content.Context
import com.bytedance.apm.agent.v2.instrumentation.AppAgent
import com.bytedance.heycan.init.AppInitializer

class HeycanApplication : Application() {

    init {
        AppAgent.onTrace("<init>", true)
        AppAgent.onTrace("<init>", false)
    }

    override fun attachBaseContext(base: Context?) {
        AppAgent.onTrace("attachBaseContext", true)
        super.attachBaseContext(base)
        AppAgent.onTrace("attachBaseContext", false)
    }

    override fun onCreate() {
        AppAgent.onTrace("onCreate", true)
        super.onCreate()
        // This runs before any activity exists, so the callbacks registered next still see the
        // first activity being created.
        AppInitializer.init(this)
        ActivityLifecycleRegistrar.registerActivityCallbacks(this)
        AppAgent.onTrace("onCreate", false)
    }
}
