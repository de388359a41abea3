/*
 * Evaluates one rule and, recursively, its children against a single shared environment, timing
 * each level with elapsedRealtime.
 */
package com.bytedance.rule.engine

import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.expr.ExprEngine
import com.bytedance.expr.ExprEnvironment
import com.bytedance.rule.model.RuleModel
import com.bytedance.rule.model.RuleResult
import com.bytedance.rule.model.RuleUtils

/**
 * 规则执行器的实现
 */
class RuleEvaluatorImpl internal constructor(private val env: ExprEnvironment) :
    RuleEvaluator<RuleModel, RuleEvalResult> {

    override fun evaluate(rule: RuleModel, params: Map<String, *>): RuleEvalResult {
        // If Ruler has no engine, a fresh default ExprEngine is used.
        val engine = com.bytedance.rule.Ruler.engine ?: ExprEngine()
        return evaluateRule(env, engine, rule)
    }

    /**
     * 执行规则
     */
    private fun evaluateRule(env: ExprEnvironment, engine: ExprEngine, rule: RuleModel): RuleEvalResult {
        val startTime = SystemClock.elapsedRealtime()
        // Kept when the expression is null or empty, so such a rule reports 201 and is never
        // matched.
        var result = RuleResult(201, "cel expression is empty.")
        val childrenResult: MutableList<RuleEvalResult> = mutableListOf()
        var matched: Boolean = false
        if (!TextUtils.isEmpty(rule.expression)) {
            val response = engine.execute(rule.expression!!, env)
            result = RuleUtils.buildResult(response, rule)
            matched = RuleUtils.isMatched(response)

            // Children run only when the parent matched. The first matching child's result
            // replaces the parent's: children [A no, B yes, C] return B's result, skip C and
            // record A and B. If no child matches, the parent's result stands.
            if (matched && null != rule.children) {
                for (child in rule.children!!) {
                    val childResult = evaluateRule(env, engine, child)
                    childrenResult.add(childResult)
                    if (childResult.matched) {
                        result = childResult.result
                    }
                    if (childResult.matched) {
                        break
                    }
                }
            }
        }
        val endTime = SystemClock.elapsedRealtime()
        // Set on whichever result is returned, so a result taken from a child ends up pointing at
        // this level's rule.
        result.rule = rule
        return RuleEvalResult(result, startTime, endTime, childrenResult, rule, matched)
    }

    companion object
}
