/*
 * Reorders infix tokens into a postfix command list with an operator stack, as in shunting-yard.
 * Literals and identifiers are emitted at once. Operators and function tokens wait on the stack
 * until lower-or-equal precedence or a closing token releases them. A second stack counts the
 * arguments of each open call, so a closing paren can emit a function call with its arity.
 * Whatever is left on the stack at the end is flushed.
 */
package com.bytedance.expression.parser.postfix

import com.bytedance.expr.command.CallFunctionCommand
import com.bytedance.expr.command.ExprCommand
import com.bytedance.expr.command.OperatorCommand
import com.bytedance.expr.command.PushStringCommand
import com.bytedance.expr.command.PushValueCommand
import com.bytedance.expr.exception.ExprException
import com.bytedance.expression.parser.token.CloseToken
import com.bytedance.expression.parser.token.CommaToken
import com.bytedance.expression.parser.token.FunctionToken
import com.bytedance.expression.parser.token.IdentifierToken
import com.bytedance.expression.parser.token.LiteralToken
import com.bytedance.expression.parser.token.OpenToken
import com.bytedance.expression.parser.token.OperatorToken
import com.bytedance.expression.parser.token.Token

import java.util.Stack

class PostfixConverter {

    fun convert(nodes: List<Token>): List<ExprCommand> {
        val result = mutableListOf<ExprCommand>()
        val stack = Stack<Token>()
        // Holds one argument counter per call paren that is still open, so nested calls keep
        // separate counts.
        val funOpDataNumbers = Stack<Int>()
        for ((index, node) in nodes.withIndex()) {
            when (node) {
                is LiteralToken<*> -> result.add(PushValueCommand(node.value))
                is IdentifierToken -> result.add(PushStringCommand(node.identifier))
                is OpenToken -> {
                    stack.add(node)
                    if (node.isCall) {
                        // Arity starts at 0 when the next token closes the call at once, otherwise
                        // at 1. Each comma then adds one, so f(a, b) ends with 2.
                        if (nodes.size > index + 1 && nodes[index + 1] is CloseToken) {
                            funOpDataNumbers.push(0)
                        } else {
                            funOpDataNumbers.push(1)
                        }
                    }
                }
                is CommaToken -> {
                    // Emits pending operators back to the nearest call paren. Any non-operator
                    // token popped on the way is dropped.
                    while (stack.peek() !is OpenToken || !(stack.peek() as OpenToken).isCall) {
                        val popItem = stack.pop()
                        if (popItem is OperatorToken) result.add(OperatorCommand(popItem.operator))
                    }
                    if (funOpDataNumbers.empty()) {
                        throw ExprException(107, "fun opDataNumber error")
                    }
                    // Bumps the innermost call's counter, because the comma starts another
                    // argument.
                    funOpDataNumbers.push(funOpDataNumbers.pop() + 1)
                }
                is CloseToken -> {
                    // Unlike the comma case, this stops at any OpenToken, so grouping parens also
                    // close here.
                    while (stack.peek() !is OpenToken) {
                        val popItem = stack.pop()
                        if (popItem is OperatorToken) result.add(OperatorCommand(popItem.operator))
                    }
                    //to remove 'OpenToken'
                    stack.pop()
                    // A function token just under the removed paren belongs to this call. For f(a,
                    // b) this emits CallFunctionCommand(f, 2) after pushing a and b.
                    if (stack.isNotEmpty()) {
                        val topItem = stack.peek()
                        if (topItem is FunctionToken) {
                            if (funOpDataNumbers.empty()) {
                                throw ExprException(107, "fun opDataNumber error")
                            }
                            result.add(CallFunctionCommand(topItem.function, funOpDataNumbers.pop()))
                            stack.pop()
                        }
                    }
                }
                is OperatorToken -> {
                    // Using <= also pops equal precedence, so a - b - c gives a b - c -, which is
                    // left-associative.
                    while (stack.isNotEmpty() && node.precedence() <= stack.peek().precedence()) {
                        result.add(OperatorCommand(stack.pop().let { (it as OperatorToken).operator }))
                    }
                    stack.push(node)
                }
                is FunctionToken -> {
                    // Function tokens are pushed like operators and are released by their closing
                    // paren or by the final flush.
                    while (stack.isNotEmpty() && node.precedence() <= stack.peek().precedence()) {
                        result.add(OperatorCommand(stack.pop().let { (it as OperatorToken).operator }))
                    }
                    stack.push(node)
                }
            }
        }
        // Flushes the remaining operators and functions in stack order. Leftover parens are
        // discarded.
        while (stack.isNotEmpty()) {
            when (val popItem = stack.pop()) {
                is OperatorToken -> result.add(OperatorCommand(popItem.operator))
                is FunctionToken -> {
                    if (funOpDataNumbers.empty()) {
                        throw ExprException(107, "fun opDataNumber error")
                    }
                    result.add(CallFunctionCommand(popItem.function, funOpDataNumbers.pop()))
                }
            }
        }
        return result
    }
}
