package com.bytedance.expression.parser.token

//a
class IdentifierToken(var identifier: String, text: String?, position: Int) : Token(text, position) {
}
