/*
 * Turns an expression string into a postfix list of commands in three stages: the tokenizer splits
 * the text into words, buildTokens turns those words into typed tokens using this parser's
 * variable scope and function registry, and PostfixConverter reorders the tokens into commands.
 * The helpers live in fields, so every parse call on one instance shares the same scope and
 * registry. Functions added through addFunction go into that same registry.
 */
package com.bytedance.expression.parser

import com.bytedance.expr.command.ExprCommand
import com.bytedance.expr.function.CelFunction
import com.bytedance.expression.function.FunctionRegistry
import com.bytedance.expression.operator.VariableScope
import com.bytedance.expr.logger.ExprLogger
import com.bytedance.expression.parser.lexer.Tokenizer
import com.bytedance.expression.parser.postfix.PostfixConverter

class ExpressionParser {

    private val wordSplitter = Tokenizer()
    private val variableScope = VariableScope()
    private val functionRegistry = FunctionRegistry()
    private val postfixConverter = PostfixConverter()

    /**
     * Each stage's output is logged under the expression's hash code rather than its text.
     */
    fun parse(expr: String): List<ExprCommand> {
        val words = wordSplitter.tokenize(expr)
        ExprLogger.log("Parse") {
            "expr hash:${expr.hashCode()} words:${words.joinToString { it.toString() }}"
        }

        val expressNodes = wordSplitter.buildTokens(
            words,
            variableScope,
            functionRegistry
        )
        ExprLogger.log("Parse") {
            "expr hash:${expr.hashCode()} expressNodes:${expressNodes.joinToString { it::class.java.simpleName }}"
        }

        val commands = postfixConverter.convert(expressNodes)
        ExprLogger.log("Parse") {
            "expr hash:${expr.hashCode()} commands:${commands.joinToString { it::class.java.simpleName }}"
        }

        return commands
    }

    fun addFunction(func: CelFunction) {
        functionRegistry.register(func)
    }

}
