package com.bytedance.rule.context

import com.bytedance.expr.ExprEnvironment

/**
 * Resolves identifiers through the registered getters; an unknown name resolves to null.
 */
open class BaseCelContext : ExprEnvironment {
    override fun resolve(name: String): Any? = GetterRegistry.find(name)?.get()
}
