/*
 * Contract for evaluating one rule against a parameter map.
 */
package com.bytedance.rule.engine

interface RuleEvaluator<in T, out R> {
    /**
     * 规则的执行
     */
    fun evaluate(rule: T, params: Map<String, *>): R
}
