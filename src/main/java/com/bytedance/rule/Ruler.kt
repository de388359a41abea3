/*
 * Process-wide entry point for the rule SDK. init copies a RulerConfig into its own fields, the
 * reporter and metrics, marks the SDK initialized, and installs an ExprMonitor that routes the
 * expression engine's logs, events and tasks back through this object. The expression engine is
 * built lazily by the engine getter, using the cache size in force at first access; later
 * setCacheSize calls pass a new size on to it. RuleEngine checks isInitialized and refuses to
 * evaluate until init has run.
 */
package com.bytedance.rule

import android.content.Context
import com.bytedance.expr.ExprEngine
import com.bytedance.expr.ExprMonitor
import com.bytedance.expr.function.CelFunction
import com.bytedance.rule.context.Getter
import com.bytedance.rule.context.GetterRegistry
import com.bytedance.rule.model.RuleModel
import com.bytedance.rule.service.DelayedTask
import com.bytedance.rule.service.Hook
import com.bytedance.rule.service.ImmediateTask
import com.bytedance.rule.service.Listener
import com.bytedance.rule.service.Logger
import com.bytedance.rule.service.Metrics
import com.bytedance.rule.service.ReportSink
import com.bytedance.rule.service.Reporter
import com.bytedance.rule.service.RuleCacheStrategy
import com.bytedance.rule.service.TaskRunner
import com.bytedance.rule.service.ThreadPolicy
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * common object for Ruler SDK
 */
object Ruler {
    @JvmStatic
    val metrics = Metrics()
    @JvmStatic
    var hook: Hook? = null
        private set
    @JvmStatic
    var ruleSource: RuleCacheStrategy? = null
        private set
    /**
     * Set near the end of init, after the config fields have been copied, so isInitialized turns
     * true only once they are in place.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Default 100 matches RulerConfigBuilder.poolSize. It sizes the engine only if set before the
     * engine is first built or passed on through setCacheSize.
     */
    private var cacheSize = 100
    private val reporterImpl = Reporter()
    private var reportEnabled = false
    private val threadPolicy = ThreadPolicy()
    private var threadCount = 0
    private var logEnabled: Boolean = false
    private var enabled: Boolean = false
    private var ready: Boolean = false
    private var celEngine: ExprEngine? = null

    private var config: RulerConfig? = null

    private var appContext: Context? = null

    @JvmStatic
    fun registerGetter(getter: Getter<*>) {
        GetterRegistry.register(getter)
    }

    @JvmStatic
    @Synchronized
    fun init(config: RulerConfig) {
        this.config = config
        cacheSize = config.poolSize
        enabled = config.enabled
        logEnabled = config.logEnabled
        ready = config.engineReady
        ruleSource = config.ruleSource
        reportEnabled = config.statsEnabled
        reporterImpl.netConfig = config.netConfig
        reporterImpl.reportEnabled = config.statsEnabled
        metrics.logger = config.logger
        // maxRetries feeds the thread count of both metrics and the thread policy.
        threadCount = config.maxRetries
        metrics.threadCount = threadCount
        threadPolicy.threadCount = threadCount
        appContext = config.context
        initialized.set(true)
        // The monitor reads logger and reporter on each call, so it follows the current config and
        // reporter, not just the config captured here.
        ExprEngine.setProxyStatic(object : ExprMonitor {
            override fun log(tag: String, msg: String?, throwable: Throwable?, level: Int) {
                // Android Log levels map onto Logger methods. Any other level, such as ASSERT, is
                // dropped, and a null message becomes an empty string. Only WARN and ERROR pass
                // the throwable on.
                when (level) {
                    android.util.Log.INFO -> logger?.info(tag, msg ?: "")
                    android.util.Log.DEBUG -> logger?.debug(tag, msg ?: "")
                    android.util.Log.VERBOSE -> logger?.verbose(tag, msg ?: "")
                    android.util.Log.WARN -> logger?.warn(tag, msg ?: "", throwable)
                    android.util.Log.ERROR -> logger?.error(tag, msg ?: "", throwable)
                    else -> {}
                }
            }

            @Throws(JSONException::class)
            override fun event(serviceName: String, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
                reporter?.report(serviceName, category, metric, extra)
            }

            override fun runAsync(task: () -> Unit) {
                TaskRunner.post(ImmediateTask(task))
            }

            // runSync does not run the task inline here; it posts a DelayedTask with a zero delay
            // to TaskRunner.
            override fun runSync(task: () -> Unit) {
                TaskRunner.post(DelayedTask(task), 0L)
            }
        })
    }

    @JvmStatic
    val isInitialized: Boolean
        get() = initialized.get()

    @JvmStatic
    val logger: Logger?
        get() = config?.logger

    @JvmStatic
    val reporter: ReportSink?
        get() = reporterImpl

    /**
     * The engine is created on first access with the current cacheSize. The check is
     * synchronized, so only one engine is built.
     */
    @JvmStatic
    val engine: ExprEngine?
        @Synchronized get() {
            if (celEngine == null) {
                celEngine = ExprEngine(cacheSize)
            }
            return celEngine
        }

    /**
     * 是否启用
     */
    @JvmStatic
    val isEnabled: Boolean
        get() = enabled

    /**
     * True only when the config marked the engine ready and init has run.
     */
    @JvmStatic
    val isReady: Boolean
        get() = ready && isInitialized

    @JvmStatic
    val isTrackingEnabled: Boolean
        get() = config?.trackingEnabled ?: false

    @JvmStatic
    val isDumpEnabled: Boolean
        get() = config?.dumpEnabled ?: false

    @JvmStatic
    val isMonitorEnabled: Boolean
        get() = config?.monitorEnabled ?: false

    /**
     * With no config this defaults to true, unlike the tracking, dump and monitor switches above,
     * which default to false.
     */
    @JvmStatic
    val isDefaultEnabled: Boolean
        get() = config?.defaultEnabled ?: true

    /**
     * A missing config or a null durationMs in it both give 0.
     */
    val durationMs: Long
        get() = config?.durationMs ?: 0L

    @JvmStatic
    val listener: Listener?
        get() = config?.listener

    @JvmStatic
    fun parseDuration(source: String): Long {
        return try {
            // Looks up source as a key in the config's JSON object. A missing config, a missing
            // key, or a value that asLong cannot read (so it throws) all yield 1.
            config?.gson?.get(source)?.asLong ?: 1L
        } catch (e: Throwable) {
            1L
        }
    }

    @JvmStatic
    fun setReportEnabled(enabled: Boolean) {
        // Keeps the local flag and the reporter's own flag in step, as init does.
        reportEnabled = enabled
        reporterImpl.reportEnabled = enabled
    }

    @JvmStatic
    @Synchronized
    fun setCacheSize(size: Int) {
        // An unchanged size is a no-op. Reading engine here builds the engine first if it does not
        // exist yet, already with the new cacheSize.
        if (cacheSize != size) {
            cacheSize = size
            engine?.setCacheSize(size)
        }
    }

    @JvmStatic
    fun setThreadCount(count: Int) {
        threadCount = count
        threadPolicy.threadCount = count
    }

    @JvmStatic
    fun registerFunction(func: CelFunction) {
        // Goes through the engine getter, so registering a function forces the engine to be
        // created.
        engine?.registerFunction(func)
    }

    fun applyRule(rule: RuleModel) {
        // Rules without an expression are skipped; otherwise the expression goes to the engine's
        // prepare ahead of evaluation.
        rule.expression?.let { expression ->
            engine?.prepare(expression)
        }
    }
}
