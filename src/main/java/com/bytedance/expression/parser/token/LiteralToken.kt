package com.bytedance.expression.parser.token

//false,1
class LiteralToken<T>(val value: T, text: String?, position: Int) : Token(text, position) {
}
