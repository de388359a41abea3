package com.bytedance.rule.model

import com.bytedance.expr.ExprResponse

object RuleUtils {
    fun buildResult(response: ExprResponse, rule: RuleModel): RuleResult {
        val result = RuleResult(response.code, response.msg ?: response.throwable?.message)
        result.value = response.result
        result.conf = rule.conf
        return result
    }

    /**
     * A rule matches when its expression ran without error and gave true.
     */
    fun isMatched(response: ExprResponse): Boolean = response.code == 0 && response.result == true
}
