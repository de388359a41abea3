/*
 * An operator token whose precedence is taken from the Operator it wraps.
 */
package com.bytedance.expression.parser.token

import com.bytedance.expression.operator.Operator

class OperatorToken(val operator: Operator, text: String?, position: Int) : Token(text, position) {
    override fun precedence(): Int {
        return operator.precedence
    }
}
