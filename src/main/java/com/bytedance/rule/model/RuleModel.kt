package com.bytedance.rule.model

/**
 * One rule: a CEL expression, the conf handed back when it matches, and child rules tried in
 * order once it matches.
 */
class RuleModel(
    @JvmField var title: String? = null,
    @JvmField var expression: String? = null,
    @JvmField var conf: Any? = null,
    @JvmField var children: List<RuleModel>? = null
)
