package com.bytedance.expression.parser.token

//,
class CommaToken(text: String?, position: Int) : Token(text, position) {
}
