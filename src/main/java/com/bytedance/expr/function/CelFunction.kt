package com.bytedance.expr.function

/**
 * A function that expressions call by name, e.g. max(a, b); it gets its arguments in order.
 */
abstract class CelFunction(val name: String) {
    abstract fun execute(args: List<Any?>): Any?
}
