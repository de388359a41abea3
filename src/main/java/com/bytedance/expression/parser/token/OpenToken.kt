/*
 * An opening parenthesis token; isCall is set when it starts a call's arguments.
 */
package com.bytedance.expression.parser.token

//(
class OpenToken(text: String?, position: Int) : Token(text, position) {
    var isCall: Boolean = false
}
