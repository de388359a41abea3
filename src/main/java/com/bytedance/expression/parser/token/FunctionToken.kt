/*
 * A token for a function call, with precedence 1000 against Token's default of 10.
 */
package com.bytedance.expression.parser.token

import com.bytedance.expr.function.CelFunction

class FunctionToken(
    val function: CelFunction,
    text: String?,
    position: Int
) : Token(text, position) {
    override fun precedence(): Int {
        return 1000
    }
}
