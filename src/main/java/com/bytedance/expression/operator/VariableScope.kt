/*
 * Builds its operator table in init; findOperator returns null for unknown text. Operator bodies
 * share helpers that check operand types, throwing IllegalArgumentException on a mismatch.
 */
package com.bytedance.expression.operator

/**
 * The operators of the expression language: arithmetic, comparison and logic.
 */
class VariableScope {
    private val operators = HashMap<String, Operator>()

    /**
     * Higher precedence binds tighter: a + b * c multiplies first because * has 70 against 60 for
     * +; unary ! at 80 is highest.
     */
    init {
        // Both operands are already on the stack; Kotlin's || only skips checking the second, so
        // true || 5 gives true while false || 5 throws.
        add("||", 20) { bool(it[0]) || bool(it[1]) }
        add("&&", 30) { bool(it[0]) && bool(it[1]) }
        add("==", 40) { same(it[0], it[1]) }
        add("!=", 40) { !same(it[0], it[1]) }
        add("<", 50) { compare(it[0], it[1]) < 0 }
        add(">", 50) { compare(it[0], it[1]) > 0 }
        add("<=", 50) { compare(it[0], it[1]) <= 0 }
        add(">=", 50) { compare(it[0], it[1]) >= 0 }
        add("+", 60) {
            // If either side is a String, the result is a concatenation: "a" + 1 gives "a1", and
            // null + "x" gives "nullx".
            if (it[0] is String || it[1] is String) "${it[0]}${it[1]}"
            else arithmetic(it[0], it[1], Long::plus, Double::plus)
        }
        add("-", 60) { arithmetic(it[0], it[1], Long::minus, Double::minus) }
        add("*", 70) { arithmetic(it[0], it[1], Long::times, Double::times) }
        // 7 / 2 gives 3 and 7.0 / 2 gives 3.5; whole-number division by zero throws
        // ArithmeticException.
        add("/", 70) { arithmetic(it[0], it[1], Long::div, Double::div) }
        add("%", 70) { arithmetic(it[0], it[1], Long::rem, Double::rem) }
        add("!", 80, 1) { !bool(it[0]) }
    }

    private fun add(text: String, precedence: Int, arity: Int = 2, body: (List<Any?>) -> Any?) {
        operators[text] = Operator(text, precedence, arity, body)
    }

    fun findOperator(text: String): Operator? = operators[text]

    private fun bool(value: Any?): Boolean =
        value as? Boolean ?: throw IllegalArgumentException("not a boolean: $value")

    private fun number(value: Any?): Number =
        value as? Number ?: throw IllegalArgumentException("not a number: $value")

    private fun isIntegral(value: Number) = value is Int || value is Long || value is Short || value is Byte

    /**
     * Whole numbers stay whole (Int while both are Int, else Long); any decimal gives a Double.
     */
    private fun arithmetic(a: Any?, b: Any?, whole: (Long, Long) -> Long, decimal: (Double, Double) -> Double): Number {
        val x = number(a)
        val y = number(b)
        if (isIntegral(x) && isIntegral(y)) {
            val result = whole(x.toLong(), y.toLong())
            // 2000000000 + 2000000000 overflows Int, so the Long 4000000000 is returned.
            return if (x !is Long && y !is Long && result in Int.MIN_VALUE..Int.MAX_VALUE) result.toInt() else result
        }
        return decimal(x.toDouble(), y.toDouble())
    }

    private fun same(a: Any?, b: Any?): Boolean =
        if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

    @Suppress("UNCHECKED_CAST")
    private fun compare(a: Any?, b: Any?): Int = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is String && b is String -> a.compareTo(b)
        else -> throw IllegalArgumentException("cannot compare $a with $b")
    }
}
