package com.bytedance.expression.operator

/**
 * An operator the parser knows by its text. Precedences lie above a plain token's 10 and below a
 * call's 1000, so an operator never pops an open parenthesis or a pending call.
 */
class Operator(
    val text: String,
    val precedence: Int,
    val arity: Int,
    private val body: (List<Any?>) -> Any?
) {
    fun apply(args: List<Any?>): Any? = body(args)
}
