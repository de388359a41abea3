/*
 * A base token holding its source text and position; precedence defaults to 10.
 */
package com.bytedance.expression.parser.token

open class Token(val text: String? = null, val position: Int = 0) {
    open fun precedence(): Int {
        return 10
    }
}
