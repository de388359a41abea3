/*
 * Runs the given task on ON_START and ON_STOP if at least intervalMillis has passed since the last
 * run. With intervalMillis 0 and lastRunTime starting at 0, every event runs the task unless the
 * clock goes backwards.
 */
package com.lm.components.settings.impl

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.lm.components.settings.SettingsManager

class SettingsLoopLifecycleObserver(private val task: () -> Unit) : LifecycleObserver {

    private var intervalMillis: Long = 0

    private var lastRunTime: Long = 0

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        SettingsManager.logger?.logInfo(TAG, "onAppForeground")
        runIfDue()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        SettingsManager.logger?.logInfo(TAG, "onAppBackground")
        runIfDue()
    }

    private fun runIfDue() {
        val now = System.currentTimeMillis()
        if (now - lastRunTime >= intervalMillis) {
            SettingsManager.logger?.logInfo(TAG, "loop execute, current interval ${now - lastRunTime}")
            // Updated before task runs, so a run that throws still counts as the last run.
            lastRunTime = now
            task()
        }
    }
    companion object{
        private const val TAG = "yxcore-yxsettings-SLoopLifecycleObserver"
    }
}
