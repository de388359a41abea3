package com.bytedance.rule.engine

import com.bytedance.rule.model.RuleModel
import com.bytedance.rule.model.RuleResult

/**
 * eval规则执行结果
 */
class RuleEvalResult(
    @JvmField val result: RuleResult,
    @JvmField val startTime: Long,
    @JvmField val endTime: Long,
    @JvmField val children: MutableList<RuleEvalResult>?,
    @JvmField val ruleModel: RuleModel,
    @JvmField val matched: Boolean
)
