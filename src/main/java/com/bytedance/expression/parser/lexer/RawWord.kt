/*
 * Holds one word cut from the source text by Tokenizer.tokenize, plus a position that defaults to
 * 0.
 */
package com.bytedance.expression.parser.lexer

/**
 *纯字符串
 */
class RawWord(var word: String) {
    var position: Int = 0
    override fun toString(): String {
        return word
    }
}
