/*
 * Reports when a Service entry point runs in a main process that started while the app was not in
 * the foreground. report posts each call to a handler task. doReport checks at most once per
 * process, because needsReport is cleared after its first call. Detection compares the current pid
 * with the pid an earlier run saved in preferences, and recordedPid caches that value in memory.
 */
package com.bytedance.helios.sdk.detector

import android.os.Process
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.bytedance.helios.api.consumer.EventDispatcher
import com.bytedance.helios.common.utils.HeliosThreadUtils
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.utils.LogUtils
import com.bytedance.helios.sdk.utils.PreferenceUtils
import com.bytedance.helios.sdk.utils.ProcessUtils
import java.util.concurrent.atomic.AtomicInteger

object AutoStartDetector : HookDetector() {

    init {
        registerApis(
            AutoStartHookInfo.shortName,
            AutoStartHookInfo.name,
            AutoStartHookInfo.apiIds,
            AutoStartHookInfo.apiNames
        )
    }

    /**
     * -1 means the value is not loaded yet, so loadPid reads it from preferences.
     */
    private val recordedPid = AtomicInteger(-1)

    private var needsReport = true

    override val apiIds: IntArray
        get() = AutoStartHookInfo.apiIds

    override fun report(dc: DetectionContext, e: Throwable?) {
        HeliosThreadUtils.getHandler().post(AutoStartDetectorTask(dc, e))
    }

    private class AutoStartDetectorTask(
        private val param: DetectionContext,
        private val throwable: Throwable?
    ) : Runnable {
        override fun run() {
            AutoStartDetector.doReport(param, throwable)
        }
    }

    fun doReport(context: DetectionContext, e: Throwable?) {
        if (needsReport && isAutoStarted()) {
            val event = context.toPrivacyEvent(e)

            event.type = 6
            event.setSummary("AppAutoStartException")
            event.setTag("BACK_SENSITIVE_CALL")
            event.isBackSensitive = true
            event.extras["ClassName"] = context.className
            EventDispatcher.dispatchPrivacyEvent(event)
        }
        // This is cleared even when nothing was reported, so later Service calls in this process
        // never check again.
        needsReport = false
    }

    /**
     * 判断是否自动拉起
     */
    private fun isAutoStarted(): Boolean {
        // Example: a first run stores pid 1234 and returns false. A later process with pid 5678
        // finds 1234, saves 5678, and returns true if the lifecycle is below STARTED.
        synchronized(this) {
            val application = HeliosEnvImpl.getApplication() ?: return false
            if (application.baseContext == null) return false
            if (!ProcessUtils.isMainProcess(application.baseContext)) return false
            val pid = loadPid()
            if (pid == -1) {
                savePid()
                return false
            }
            // A matching pid means this process has already recorded itself, so it is not treated
            // as a new start.
            if (pid == Process.myPid()) return false
            savePid()
            val processLifecycleOwner = ProcessLifecycleOwner.get()
            val lifecycle = processLifecycleOwner.lifecycle
            val isForeground = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            LogUtils.d("Helios-Log-Monitor-Ability-Api-Call", "isAppAutoStart isForeground=$isForeground")
            return !isForeground
        }
    }

    private fun savePid() {
        val pid = Process.myPid()
        recordedPid.set(pid)
        PreferenceUtils.putInt("helios_pid", pid)
    }

    private fun loadPid(): Int {
        if (recordedPid.get() == -1) {
            recordedPid.set(PreferenceUtils.getInt("helios_pid", -1))
        }
        return recordedPid.get()
    }

    private fun registerApis(
        shortName: String,
        name: String,
        apiIds: IntArray,
        apiNames: Array<String>
    ) {
        // apiNames must have at least as many entries as apiIds. Each index becomes one registered
        // ApiConfig.
        for (i in apiIds.indices) {
            val config = ApiConfig(
                shortName,
                name,
                apiIds[i],
                apiNames[i]
            )
            this.registerApi(apiIds[i], config)
        }
    }

}
