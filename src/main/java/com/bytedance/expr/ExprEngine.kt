/*
 * Runs expression strings against a caller-supplied environment. Each call looks up parsed
 * commands in an LRU cache keyed by the trimmed text, parses on a miss, caches the commands, and
 * hands them to the executor along with a timer. Failures are folded into an ExprResponse instead
 * of being thrown. A shared static monitor, when set, receives logs and one timing event per
 * execution. prepare warms the cache without executing.
 */
package com.bytedance.expr

import com.bytedance.expr.cache.ExprCache
import com.bytedance.expr.exception.ExprException
import com.bytedance.expr.executor.ExprExecutor
import com.bytedance.expr.function.CelFunction
import com.bytedance.expr.logger.ExprLogger
import com.bytedance.expression.parser.ExpressionParser
import org.json.JSONObject

class ExprEngine(cacheSize: Int = 1000) {

    companion object {
        /**
         * Shared by every engine instance; while null, nothing is logged or reported, and cache
         * writes are skipped because they run through its runSync.
         */
        var monitor: ExprMonitor? = null
        @JvmStatic
        fun setProxyStatic(proxy: ExprMonitor) {
            monitor = proxy
        }
    }


    private val parser = ExpressionParser()
    private val executor = ExprExecutor()
    private val cache = ExprCache(cacheSize)

    private fun buildResponse(result: Any?, code: Int = 0, msg: String? = null, throwable: Throwable? = null): ExprResponse {
        val response = ExprResponse(result, code, msg, throwable)
        // An ExprException's own code replaces the code passed in, so a thrown ExprException(107,
        // ...) yields 107, not the catch block's 100.
        if (throwable is ExprException) {
            response.code = throwable.code
        }
        return response
    }

    fun setCacheSize(cacheSize: Int) {
        cache.resize(cacheSize)
    }

    fun execute(expr: String, env: ExprEnvironment): ExprResponse {
        val timer = ExprTimer()
        // 1 when the parsed commands came from the cache, 0 otherwise
        var isFromCache = 0
        val response: ExprResponse = try {
            monitor?.runAsync {
                ExprLogger.log("Execute", "expr:${expr} hash:${expr.hashCode()}")
            }
            var commands = cache.get(expr)
            if (commands != null) {
                isFromCache = 1
                monitor?.runAsync {
                    ExprLogger.log("Execute", "expr hash:${expr.hashCode()} parse from cache")
                }
            } else {
                commands = parser.parse(expr)
            }
            if (commands == null) {
                buildResponse(null, 0, throwable = ExprException(107, "commands is null"))
            } else {
                cache.put(expr, commands)
                buildResponse(executor.execute(commands, env, timer))
            }
        } catch (e: Throwable) {
            // Any other throwable from lookup, parsing or execution is reported as code 100, with
            // the throwable attached.
            buildResponse(null, 100, throwable = e)
        }
        // Stopped only after lookup, parsing and execution, so the reported cost covers all three.
        timer.stop()
        monitor?.runAsync {
            reportExecute(expr, timer, response, isFromCache)
        }
        return response
    }

    internal fun reportExecute(expr: String, timer: ExprTimer, response: ExprResponse, isFromCache: Int) {
        val category = JSONObject()
        category.put("code", response.code)
        category.put("cache", isFromCache)
        val metric = JSONObject()
        metric.put("cel", expr.trim())
        val extra = JSONObject()
        // Costs are in microseconds: 2,500,000 elapsed ns with 500,000 identity ns gives cost 2500
        // and net_cost 2000.
        extra.put("cost", timer.elapsedNanos / 1000)
        extra.put("net_cost", (timer.elapsedNanos - timer.identityNanos) / 1000)
        ExprLogger.event("event_expr_execute", category, metric, extra)
        ExprLogger.log("Execute", "expr hash:${expr.hashCode()} response:$response cost:${timer.elapsedNanos / 1000}  identity_cost:${timer.identityNanos / 1000} isFromCache:${isFromCache}")
    }

    /**
     * @return whether if expr can be parsed
     */
    fun prepare(expr: String): Boolean {
        // Returns false both when parsing yields null and when it throws; in the second case the
        // throwable is only logged.
        try {
            ExprLogger.log("PreExecute", "expr:${expr} hash:${expr.hashCode()}")
            var commands = cache.get(expr)
            val isFromCache = commands != null
            if (isFromCache) {
                ExprLogger.log("PreExecute", "expr:${expr.hashCode()} parse from cache")
            } else {
                commands = parser.parse(expr)
                ExprLogger.log("PreExecute", "expr:${expr.hashCode()} parse")
            }
            if (commands != null) {
                cache.put(expr, commands)
                return true
            }
        } catch (e: Throwable) {
            ExprLogger.log("PreExecute", "expr:${expr.hashCode()}", e)
        }
        return false
    }

    /**
     * Expressions already in the cache skip parsing, so a new function only affects texts parsed
     * after it is registered.
     */
    fun registerFunction(func: CelFunction) {
        parser.addFunction(func)
    }
}
