/*
 * Creates the default evaluator, bound to the given expression environment, for RuleEngine.
 */
package com.bytedance.rule.engine

import com.bytedance.expr.ExprEnvironment
import com.bytedance.rule.model.RuleModel

object RuleEvaluatorFactory {
    fun create(env: ExprEnvironment): RuleEvaluator<RuleModel, RuleEvalResult> {
        return RuleEvaluatorImpl(env)
    }
}
