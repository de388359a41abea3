package com.bytedance.expression.parser.token

//)
class CloseToken(text: String?, position: Int) : Token(text, position) {
}
