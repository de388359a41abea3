package com.bytedance.expression.function

import com.bytedance.expr.function.CelFunction
import java.util.concurrent.ConcurrentHashMap

/**
 * The functions one parser knows, by name; a later registration replaces an earlier one.
 */
class FunctionRegistry {
    private val functions = ConcurrentHashMap<String, CelFunction>()

    fun register(func: CelFunction) {
        functions[func.name] = func
    }

    fun findFunction(name: String): CelFunction? = functions[name]
}
