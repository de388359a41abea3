/*
 * Offers a setup initialize call whose empty body changes no state.
 */
package com.bytedance.heycan.developer.config

import android.app.Application

/**
 * 开发者环境配置的 Hook
 */
object DeveloperSetupHook {
    fun initialize(application: Application) {
    }
}
