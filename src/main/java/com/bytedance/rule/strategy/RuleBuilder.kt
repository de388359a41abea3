package com.bytedance.rule.strategy

import com.bytedance.rule.Ruler
import com.bytedance.rule.model.RuleModel

/**
 * Builds a rule from its raw map: "title", "cel", "conf" and "children". With prepare, the
 * expression is parsed ahead into the engine's cache.
 */
object RuleBuilder {
    fun build(source: String, rawRule: Map<String, Any?>, prepare: Boolean): RuleModel {
        val children = (rawRule["children"] as? List<*>)?.mapNotNull { child ->
            @Suppress("UNCHECKED_CAST")
            (child as? Map<String, Any?>)?.let { build(source, it, prepare) }
        }
        val rule = RuleModel(rawRule["title"] as? String, rawRule["cel"] as? String, rawRule["conf"], children)
        if (prepare) {
            Ruler.applyRule(rule)
        }
        return rule
    }
}
