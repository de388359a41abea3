/*
 * Turns expression text into tokens in two passes. tokenize cuts the text into RawWord pieces at
 * whitespace and at the strings in operators. It keeps quoted strings, with their escapes
 * resolved, and decimal numbers whole. buildTokens then sorts each piece into a literal, operator,
 * bracket, comma, function call or identifier, using the VariableScope and FunctionRegistry passed
 * to it. It reads the words tokenize returns, so the two run in that order, and malformed input
 * raises ExprException with code 103, 106 or 107.
 */
package com.bytedance.expression.parser.lexer

import com.bytedance.expr.exception.ExprException
import com.bytedance.expression.function.FunctionRegistry
import com.bytedance.expression.operator.VariableScope
import com.bytedance.expression.parser.token.CloseToken
import com.bytedance.expression.parser.token.CommaToken
import com.bytedance.expression.parser.token.FunctionToken
import com.bytedance.expression.parser.token.IdentifierToken
import com.bytedance.expression.parser.token.LiteralToken
import com.bytedance.expression.parser.token.OpenToken
import com.bytedance.expression.parser.token.OperatorToken
import com.bytedance.expression.parser.token.Token
import com.bytedance.expression.parser.validator.IdentifierValidator

class Tokenizer {
    /**
     * 定义支持的分隔符
     */
    var operators: Array<String> = sortByLength(
        arrayOf(
            "^", "~", "&", "|",
            "<<", ">>",
            "+", "-", "*", "/", "%", "++", "--",
            ".",
            ",", ":", ";",
            "(", ")", "{", "}", "[", "]",
            "?", "!",
            "<", ">", "<=", ">=",
            "==", "!=",
            "&&", "||",
            "=",
            "/**", "**/",
            "->"
        )
    )

    /**
     * 实现一个 split 方法，可以根据给定的分隔符将 input 进行分割
     */

    fun tokenize(text: String): Array<RawWord> {
        // position is the scan cursor and lastPosition marks the start of the pending word; the
        // text between them is flushed as a RawWord whenever a delimiter is reached.
        var position = 0
        var lastPosition = 0
        val arrayOfwords: ArrayList<RawWord> = ArrayList()
        while (position < text.length) {
            val ch = text[position]
            // A quote opens a string that runs to the next unescaped quote of the same kind, even
            // across whitespace or operator characters.
            if (ch == '\"' || ch == '\'') {
                //匹配到正常的，或者单引号的字符串
                var realEnd = text.indexOf(ch, position + 1)
                // Skips closing quotes preceded by an unescaped backslash, e.g. in 'a\'b' the middle quote
                // does not end the string.
                while (realEnd > 0 && isEscapedQuote(text, realEnd)) {
                    realEnd = text.indexOf(ch, realEnd + 1)
                }
                // indexOf gives -1 when no closing quote is left, so the string runs off the end
                // of the text.
                if (realEnd < 0) {
                    throw ExprException(107, "string is not close")
                }
                // realWord still carries both quote characters, and buildTokens relies on them to
                // tell a string from other words.
                val realWord = text.substring(position, realEnd + 1)
                var tmpWord = realWord
                //找到第一个转义符
                var first = tmpWord.indexOf("\\")
                var outWord = ""
                // Each backslash is dropped and the character after it is kept as is, so 'a\'b'
                // becomes 'a'b' with the outer quotes still in place, and \n becomes a plain n.
                while (first >= 0) {
                    val realBefore = tmpWord.substring(0, first)
                    outWord += realBefore
                    if (first == tmpWord.length - 1) {
                        throw ExprException(
                            107,
                            "in the string\\error:$tmpWord"
                        )
                    }
                    outWord += tmpWord.substring(first + 1, first + 2)

                    tmpWord = tmpWord.substring(first + 2)
                    first = tmpWord.indexOf("\\")
                }
                outWord += tmpWord
                //添加字符串之前未处理的部分
                if (lastPosition < position) {
                    // Text pending before the opening quote, such as "abc" in abc'x', becomes its
                    // own word.
                    arrayOfwords.add(RawWord(text.substring(lastPosition, position)))
                }
                arrayOfwords.add(RawWord(outWord))
                // Scanning resumes just past the closing quote with nothing pending.
                position = realEnd + 1
                lastPosition = position
                continue
            }

            //判断float
            if (ch == '.' && lastPosition < position) {
                // For "1.5" the pending "1" starts with a digit, so the dot stays inside the
                // number instead of splitting as the "." operator; for "a.b" the dot still splits.
                val realWord = text.substring(lastPosition, position)
                if (isNumber(realWord)) {
                    position++
                    continue
                }
            }

            //处理空格，并且空格可以当做分隔符
            if (ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t' || ch == '\u000c' || ch == '\u00A0') {
                //添加前面未处理的
                if (lastPosition < position) {
                    arrayOfwords.add(RawWord(text.substring(lastPosition, position)))
                }
                position++
                lastPosition = position
            } else {
                //依次在运算符里面进行匹配
                var hasOperator = false
                // The first operator that matches at the cursor wins, and because of the length
                // order it is the longest one.
                for (operatorText in operators) {
                    val endOffset = position + operatorText.length
                    if (endOffset <= text.length) {
                        val realWord = text.substring(position, endOffset)
                        if (realWord == operatorText) {
                            if (lastPosition < position) {
                                arrayOfwords.add(RawWord(text.substring(lastPosition, position)))
                            }
                            // The operator itself is emitted as a separate word right after any
                            // pending text.
                            arrayOfwords.add(RawWord(text.substring(position, endOffset)))
                            position = endOffset
                            lastPosition = position
                            hasOperator = true
                            break
                        }
                    }
                }
                // A character that begins no operator joins the pending word, which is how
                // identifiers and numbers build up.
                if (!hasOperator) {
                    position++
                }
            }
        }
        // Flushes a word that runs to the end of the text.
        if (lastPosition < position) {
            arrayOfwords.add(RawWord(text.substring(lastPosition, position)))
        }
        return arrayOfwords.toTypedArray()
    }

    /**
     * 将分隔符数组按照长度降序排列
     */
    fun sortByLength(splitWord: Array<String>): Array<String> {
        //匹配顺序，按照长度从成到短
        splitWord.sortWith(LengthComparator)
        // Sorts the given array in place and returns that same array.
        return splitWord
    }


    /**
     * Orders strings by length, longest first; strings of equal length compare as equal.
     */
    object LengthComparator : Comparator<String> {
        override fun compare(o1: String, o2: String): Int {
            return compareByLength(o1, o2)
        }

        private fun compareByLength(s1: String, s2: String): Int {
            return if (s1.length == s2.length) {
                0
            } else if (s1.length > s2.length) {
                -1
            } else {
                1
            }
        }
    }


    /**
     * Builds one token per word, except that a lone minus is folded into the number after it, and
     * "(" after an identifier or any "[" adds a FunctionToken first.
     */
    fun buildTokens(
        wordObjects: Array<RawWord>,
        operatorManager: VariableScope,
        functionManager: FunctionRegistry
    ): List<Token> {
        val tokens = ArrayList<Token>()
        for (i in wordObjects.indices) {
            val word = wordObjects[i]
            val position = word.position
            val str = word.word
            val key = str.trim()
            // str[0] needs a non-empty word; tokenize never emits one, since every flush needs
            // lastPosition < position.
            val firstC = str[0]
            // The last character is lowercased so that number suffixes match in either case, e.g.
            // 2L and 2l.
            val lastC = str.substring(str.length - 1).toLowerCase()[0]

            if ('0' <= firstC && '9' >= firstC) {
                //数值字面值，前面是单独的负号时合并为负数
                var newWord = str
                if (tokens.size > 0) {
                    val lastToken = tokens[tokens.size - 1]
                    // The minus is folded in only when it cannot be a binary operator: for "3 -
                    // -2" the token before "-" is an operator, so the literal becomes -2, while
                    // "a-2" stays a subtraction.
                    if (lastToken is OperatorToken && lastToken.text == "-" && (tokens.size == 1 ||
                                tokens[tokens.size - 2] is OperatorToken || tokens[tokens.size - 2] is CommaToken || tokens[tokens.size - 2] is OpenToken)
                    ) {
                        tokens.removeAt(tokens.size - 1)
                        newWord = "-$str"
                    }
                }
                val value: Number = if (lastC == 'd') {
                    newWord.substring(0, newWord.length - 1).toDouble()
                } else if (lastC == 'f') {
                    newWord.substring(0, newWord.length - 1).toFloat()
                } else if (newWord.indexOf(".") >= 0) {
                    newWord.substring(0, newWord.length).toDouble()
                } else if (lastC == 'l') {
                    newWord.substring(0, newWord.length - 1).toLong()
                } else {
                    // A plain integer becomes an Int when it fits, so "12" gives Int while
                    // "3000000000" stays a Long.
                    val longValue = newWord.toLong()
                    if (longValue > Int.MAX_VALUE || longValue < Int.MIN_VALUE) {
                        longValue
                    } else {
                        longValue.toInt()
                    }
                }
                tokens.add(LiteralToken(value, key, position))
            } else if (firstC == '"') {
                // The closing quote must match the opening one, and the length check rules out a
                // single quote character; the quotes are then stripped from the value.
                if (lastC != '"' || str.length < 2) {
                    throw ExprException(107, "not close string：$str")
                }
                tokens.add(LiteralToken(str.substring(1, str.length - 1), key, position))
            } else if (firstC == '\'') {
                if (lastC != '\'' || str.length < 2) {
                    throw ExprException(107, "not close string：$str")
                }
                tokens.add(LiteralToken(str.substring(1, str.length - 1), key, position))
            } else if (str == "true" || str == "false") {
                tokens.add(LiteralToken(str.toBoolean(), key, position))
            } else if (str == "null") {
                tokens.add(LiteralToken(null, key, position))
            } else {
                // The scope's operator lookup comes before the bracket and comma checks, so any
                // word it resolves becomes an operator.
                val operator = operatorManager.findOperator(str)
                if (operator != null) {
                    //是否是操作符
                    tokens.add(OperatorToken(operator, key, position))
                } else if (str == "(") {
                    //括号，需要判断是 是否是方法还是括号
                    val tokenInner = OpenToken(key, position)
                    if (tokens.size > 0) {
                        //判断前一个是否是标识符
                        val preToken = tokens[tokens.size - 1]
                        // An identifier directly before "(" is a function name: it is replaced by
                        // a FunctionToken from the registry, and an unknown name throws 103.
                        if (preToken is IdentifierToken) {
                            tokens.removeAt(tokens.size - 1)
                            val function = functionManager.findFunction(preToken.identifier)
                                ?: throw ExprException(
                                    103,
                                    "invalid func" + preToken.identifier
                                )
                            val token = FunctionToken(
                                function,
                                preToken.text,
                                preToken.position
                            )
                            tokens.add(token)
                            // isCall marks this parenthesis as opening an argument list rather
                            // than grouping.
                            tokenInner.isCall = true
                        }
                    }
                    tokens.add(tokenInner)
                } else if (str == "[") {
                    //数组添加括号，
                    val function =
                        functionManager.findFunction("array")
                            ?: throw ExprException(
                                103,
                                "array not support now"
                            )
                    // An array literal is read as a call to the registry's "array" function, so
                    // [1,2] becomes FunctionToken, OpenToken with isCall set, 1, comma, 2,
                    // CloseToken.
                    val token = FunctionToken(
                        function,
                        key,
                        position
                    )
                    tokens.add(token)
                    val tokenInner = OpenToken(key, position)
                    tokenInner.isCall = true
                    tokens.add(tokenInner)
                } else if (str == ")" || str == "]") {
                    // ")" and "]" both produce a CloseToken.
                    tokens.add(CloseToken(key, position))
                } else if (str == ",") {
                    tokens.add(CommaToken(key, position))
                } else if (IdentifierValidator.isIdentifier(str)) {
                    tokens.add(IdentifierToken(str, key, position))
                } else {
                    // Any other word, e.g. "a@b", is rejected with code 106.
                    throw ExprException(106, "invalid identifier" + str)
                }
            }
        }
        return tokens
    }

    /**
     * The quote is escaped only if an odd number of backslashes comes right before it: one
     * backslash escapes it, while two cancel out and leave it closing the string.
     */
    private fun isEscapedQuote(text: String, index: Int): Boolean {
        var count = 0
        var i = index - 1
        while (i >= 0 && text[i] == '\\') {
            count++
            i--
        }
        return count % 2 == 1
    }

    /**
     * Only the first character is checked, so a pending "1a" also counts as a number here.
     */
    private fun isNumber(str: String?): Boolean {
        var result = false
        if (str != null && str != "") {
            val firstC = str[0]
            if ('0' <= firstC && '9' >= firstC) {
                result = true
            }
        }
        return result

    }
}
