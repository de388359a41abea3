/*
 * Applies an operator to its arity topmost values and pushes the result, with code 107 if too few.
 */
package com.bytedance.expr.command

import com.bytedance.expr.ExprEnvironment
import com.bytedance.expr.ExprTimer
import com.bytedance.expr.exception.ExprException
import com.bytedance.expression.operator.Operator
import java.util.Stack

class OperatorCommand(val operator: Operator) : ExprCommand() {
    override fun execute(stack: Stack<Any?>, env: ExprEnvironment, timer: ExprTimer) {
        if (stack.size < operator.arity) {
            throw ExprException(107, "operator ${operator.text} lacks operands")
        }
        val args = ArrayList<Any?>()
        // Stack [5, 3] under "-" gives args [5, 3], so 5 - 3 = 2 is pushed.
        repeat(operator.arity) { args.add(0, stack.pop()) }
        stack.push(operator.apply(args))
    }
}
