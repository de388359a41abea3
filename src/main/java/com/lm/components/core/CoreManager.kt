/*
 * Drives the two-stage startup of the core components. preInit stores the config, detects whether
 * this is the main process and starts push, while init runs only in the main process. init starts
 * seven initialization tasks tracked by a CountDownLatch and registers report listeners. Each
 * stage may succeed once; a second call throws. A background coroutine waits for the latch and
 * calls the caller's onComplete hook on the main thread, so init returns before the tasks finish.
 */
package com.lm.components.core

import android.content.Context
import com.lm.components.apm.SlardarManager
import com.lm.components.core.info.InitCostReporter
import com.lm.components.core.init.PushInitializer
import com.lm.components.init.LogInitTask
import com.lm.components.init.NetworkInitTask
import com.lm.components.init.NpthInitTask
import com.lm.components.init.PushInitTask
import com.lm.components.init.ReportInitTask
import com.lm.components.init.SettingsInitTask
import com.lm.components.init.SlardarInitTask
import com.lm.components.crash.NpthManager
import com.lm.components.log.Logger2
import com.lm.components.report.AppInfoUpdateListener
import com.lm.components.report.EventCallback
import com.lm.components.report.ReportManager
import com.lm.components.utils.AppUtils
import com.lm.components.utils.FileUtils
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object CoreManager {

    private const val TAG = "yxcore-core"

    /**
     * Must match the countDown paths in runInitTasks: Log, Npth, Network, Report, Slardar,
     * Settings and Push each account for one slot, through the task or through a direct countDown
     * when skipped.
     */
    private const val TASK_COUNT = 7

    /**
     * Overwritten by SessionListener on every event callback, sent or failed; empty until the
     * first one arrives.
     */
    var lastSessionId: String = ""

    private lateinit var mPreCoreConfig: PreCoreConfig

    private lateinit var mCoreConfig: CoreConfig
    private lateinit var mCoreInitHooks: CoreInitHooks

    var isMainProcess = false
        private set

    /**
     * Set true only as the last step of preInit, so if an earlier step throws it stays false and
     * preInit may be called again.
     */
    var preInitDone = false
        private set
    /**
     * Likewise set last; it stays false in non-main processes, so init there can be called
     * repeatedly without throwing.
     */
    private var initDone = false

    /**
     * 预初始化
     */
    fun preInit(preCoreConfig: PreCoreConfig, coreInitHooks: CoreInitHooks?) {
        // Assigned before the checks because checkPreCoreConfig reads this field.
        mPreCoreConfig = preCoreConfig
        checkPreInitPreconditions()
        InitCostReporter.setCorePreInitStart(System.currentTimeMillis())

        ReportManager.reportEventStringMap("wsp_core_init_step", mapOf("step" to "core_pre_init_start"))

        isMainProcess = isMainProcess(preCoreConfig.application)
        Logger2.info(TAG, "CoreManager preInit mIsMainProcess: $isMainProcess")
        // Runs in every process, unlike the work in init, which is gated on the main process.
        PushInitializer().init(mPreCoreConfig, coreInitHooks?.pushInitTaskHook)

        ReportManager.reportEventStringMap("wsp_core_init_step", mapOf("step" to "core_pre_init_end"))

        InitCostReporter.setCorePreInitEnd(System.currentTimeMillis())

        preInitDone = true
    }

    /**
     * 初始化
     */
    fun init(coreConfig: CoreConfig, coreInitHooks: CoreInitHooks) {
        // Also reads mPreCoreConfig, so calling init before preInit fails on the uninitialized
        // lateinit field.
        checkInitPreconditions()

        Logger2.info(TAG, "CoreManager init mIsMainProcess: $isMainProcess")
        if (!isMainProcess) return

        InitCostReporter.setCoreInitStart(System.currentTimeMillis())
        ReportManager.reportEventStringMap("wsp_core_init_step", mapOf("step" to "core_init_start"))

        AppUtils.init(coreConfig.application)

        mCoreConfig = coreConfig
        mCoreInitHooks = coreInitHooks
        // runInitTasks itself never waits on the latch, so the listeners are added before the
        // tasks are known to be done.
        runInitTasks()
        registerSessionListener()
        registerDeviceInfoListener()

        ReportManager.reportEventStringMap("wsp_core_init_step", mapOf("step" to "core_init_end"))
        InitCostReporter.setCoreInitEnd(System.currentTimeMillis())
        InitCostReporter.reportInitCost()

        initDone = true
    }

    private fun checkPreInitPreconditions() {
        checkPreInitNotDone()
        checkPreCoreConfig()
    }

    private fun checkPreInitNotDone() {
        if (preInitDone) {
            throw RuntimeException("\u9884\u521d\u59cb\u5316\u53ea\u80fd\u8c03\u7528\u4e00\u6b21")
        }
    }

    private fun checkPreCoreConfig() {
        if (mPreCoreConfig == null) {
            throw RuntimeException("preCoreConfig \u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a")
        }
    }

    private fun checkInitPreconditions() {
        checkInitNotDone()
        checkPreCoreConfig()
    }

    private fun checkInitNotDone() {
        if (initDone) {
            throw RuntimeException("\u521d\u59cb\u5316\u53ea\u80fd\u8c03\u7528\u4e00\u6b21")
        }
    }

    private fun runInitTasks() {
        val latch = CountDownLatch(TASK_COUNT)

        mCoreInitHooks.coreInitHooks?.fillParams(mutableMapOf())
        // The waiter starts before any task runs; an await on a latch already at zero returns at
        // once, so completion is seen either way.
        awaitTasks(latch)
        LogInitTask().run(mCoreConfig, mCoreInitHooks.aLogInitTaskHook, latch)

        // When NpthManager is already initialized, its slot is counted down directly, so the total
        // can still reach TASK_COUNT.
        if (!NpthManager.isInit()) {
            NpthInitTask().run(mCoreConfig, mCoreInitHooks.npthInitTaskHook, latch)
        } else {
            latch.countDown()
            Logger2.info(TAG, "initInternal NpthInitTask inited")
        }

        NetworkInitTask().run(mCoreConfig, mCoreInitHooks.networkInitTaskHook, latch)
        ReportInitTask().run(mCoreConfig, mCoreInitHooks.reportInitTaskHook, latch)
        SlardarInitTask().run(mCoreConfig, mCoreInitHooks.slardarInitTaskHook, latch)
        SettingsInitTask().run(mCoreConfig, mCoreInitHooks.settingsInitTaskHook, latch)

        // 如果启用 PushInitTask
        if (mCoreConfig.corePushConfig.isInitEnable) {
            PushInitTask().run(mCoreConfig, mCoreInitHooks.pushInitTaskHook, latch)
        } else {
            // Example: with push disabled and Npth already initialized, two slots are counted down
            // here and above, and the other five come from the tasks.
            latch.countDown()
            Logger2.error(TAG, "initInternal PushInitTask unInit")
        }
    }

    private fun awaitTasks(latch: CountDownLatch) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                Logger2.info(TAG, "initInternal await $TASK_COUNT tasks\uff0cthread = ${Thread.currentThread().name}")
                // Blocks an IO thread, not the caller; if any slot is never counted down,
                // onComplete is never called.
                latch.await()
            }
            withContext(Dispatchers.Main) {
                mCoreInitHooks.coreInitHooks?.onComplete()
                Logger2.info(
                    TAG,
                    "initInternal await $TASK_COUNT tasks init end\uff0cthread = ${Thread.currentThread().name}"
                )
            }
        }
    }

    private fun registerDeviceInfoListener() {
        ReportManager.addReportListener(DeviceInfoListener())
    }

    private fun registerSessionListener() {
        ReportManager.addSessionHook(SessionListener())
    }

    /**
     * 判断是否是主进程
     */
    private fun isMainProcess(context: Context): Boolean {
        val processName = FileUtils.getProcessName(context, android.os.Process.myPid())
        // 进程有”:“分割的不是主进程
        if (processName == null || processName.contains(":")) {
            return false
        }
        // Only an exact match with the package name is main: "com.example.app" passes, while
        // "com.example.app:push" was rejected above.
        return if (processName == context.getPackageName()) {
            true
        } else {
            false
        }
    }

    /**
     * Pushes the report module's device id to NpthManager and SlardarManager whenever device info
     * changes; a null id skips both, and app-log updates are ignored.
     */
    private class DeviceInfoListener : AppInfoUpdateListener {
        override fun onDeviceInfoUpdate() {
            val deviceId = ReportManager.getDeviceInfoSecondary().getDeviceId()
            Logger2.info(TAG, "CoreManager initReportListener onDeviceInfoUpdate device\uff1a$deviceId")

            if (deviceId != null) {
                NpthManager.setDeviceId(deviceId)
                SlardarManager.setDeviceId(deviceId)
            }
        }

        override fun onAppLogInfoUpdate() {

        }
    }

    /**
     * Keeps lastSessionId on the session of the latest event, whether it succeeded or failed;
     * duration updates are only logged.
     */
    private class SessionListener : EventCallback {
        override fun onEvent(eventTime: Long, session: String, event: JSONObject) {
            lastSessionId = session
        }

        override fun onEventFailed(eventTime: Long, session: String, event: JSONObject) {
            lastSessionId = session
        }

        override fun onDurationUpdate(duration: Long) {
            Logger2.info(TAG, "CoreManager onDurationUpdate duration: $duration")
        }
    }
}
