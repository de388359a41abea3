package com.bytedance.rule.context

import com.bytedance.expr.ExprEnvironment

/**
 * The call's params first, then the base context. Keeps every value it handed out for the
 * snapshot and the time spent in the base context.
 */
class ParamsContext(private val base: ExprEnvironment, private val params: Map<String, *>) : ExprEnvironment {
    var costNs = 0L
        private set
    private val resolved = LinkedHashMap<String, Any?>()

    override fun resolve(name: String): Any? {
        val value = if (params.containsKey(name)) {
            params[name]
        } else {
            val start = System.nanoTime()
            base.resolve(name).also { costNs += System.nanoTime() - start }
        }
        synchronized(resolved) { resolved[name] = value }
        return value
    }

    fun snapshot(): Map<String, Any?> = synchronized(resolved) { HashMap(resolved) }
}
