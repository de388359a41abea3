/*
 * Evaluates a collection of rules against one parameter map. Each call builds a fresh parameter
 * context, wraps it with the Ruler hook when the SDK is enabled, and feeds the rules in order to a
 * new evaluator. It gathers the results of matched rules and posts a performance event to
 * TaskRunner.
 */
package com.bytedance.rule.engine

import com.bytedance.expr.ExprEnvironment
import com.bytedance.rule.context.BaseCelContext
import com.bytedance.rule.context.ParamsContext
import com.bytedance.rule.model.RuleEngineResult
import com.bytedance.rule.model.RuleModel
import com.bytedance.rule.service.TaskRunner
import org.json.JSONObject

object RuleEngine {
    fun evaluate(
        rules: MutableCollection<RuleModel>,
        shortCircuit: Boolean,
        params: Map<String, *>
    ): RuleEngineResult {
        val startTime = System.nanoTime()
        // Returns 203 before any timing or reporting, so calls made before init send no
        // performance event.
        if (!com.bytedance.rule.Ruler.isInitialized) {
            // 初始化未完成
            return RuleEngineResult(203, "RulerSDK's initialization did not complete")
        }
        var result = RuleEngineResult(0)
        var duration = 0L
        var netCost = 0L
        var snapshot: Map<String, Any?>? = null
        // Any throwable from setup or evaluation becomes a 202 result below, discarding results
        // already gathered. Duration and netCost then stay 0.
        val throwable: Throwable? =
            try {
                val context = BaseCelContext()
                val env = ParamsContext(context, params)
                val environment: ExprEnvironment = if (com.bytedance.rule.Ruler.isEnabled) {
                    com.bytedance.rule.Ruler.hook?.wrap(env) ?: env
                } else {
                    env
                }
                val evaluator: RuleEvaluator<RuleModel, RuleEvalResult> =
                    RuleEvaluatorFactory.create(environment)
                val evalResults = arrayListOf<RuleEvalResult>()
                // With shortCircuit true, rules [A no, B yes, C] give only B's result and C never
                // runs; with it false, every matched result is kept.
                for (rule in rules) {
                    val evalResult = evaluator.evaluate(rule, params)
                    evalResults.add(evalResult)
                    if (evalResult.matched) {
                        result.results.add(evalResult.result)
                    }
                    if (evalResult.matched && shortCircuit) {
                        break
                    }
                }
                // Both values are in microseconds. For example, 5,000,000 ns elapsed gives 5000,
                // and a costNs of 2,000,000 gives 2000, reported as net_cost 3000.
                duration = (System.nanoTime() - startTime) / 1000
                netCost = (env.costNs / 1000)
                snapshot = env.snapshot()
                null
            } catch (e: Throwable) {
                e
            }
        throwable?.let {
            result = RuleEngineResult(202, "Unexpected error happened", throwable = it)
        }
        TaskRunner.post {
            com.bytedance.rule.Ruler.reporter?.run {
                val categoryJson = JSONObject().apply {
                    put("engine_error_domain", result.domain)
                    put("engine_error_code", result.code)
                }
                val metricJson = JSONObject().apply {
                    put("engine_error_msg", result.msg)
                }
                val extraJson = JSONObject().apply {
                    put("duration", duration)
                    put("net_cost", duration - netCost)
                }
                report("rule_engine_rules_performance", categoryJson, metricJson, extraJson)
            }
        }
        result.cost.netCost = netCost
        result.params = snapshot
        return result
    }
}
