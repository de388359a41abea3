/*
 * Calls a function on the top argCount stack values and pushes its result in their place.
 */
package com.bytedance.expr.command

import com.bytedance.expr.ExprEnvironment
import com.bytedance.expr.ExprTimer
import com.bytedance.expr.exception.ExprException
import com.bytedance.expr.function.CelFunction
import java.util.Stack

class CallFunctionCommand(val function: CelFunction, val argCount: Int) : ExprCommand() {
    override fun execute(stack: Stack<Any?>, env: ExprEnvironment, timer: ExprTimer) {
        if (stack.size < argCount) {
            throw ExprException(107, "function ${function.name} lacks arguments")
        }
        val args = ArrayList<Any?>()
        // Pops the last argument first; inserting at index 0 restores call order, so stack [a, b]
        // gives args [a, b].
        repeat(argCount) { args.add(0, stack.pop()) }
        stack.push(function.execute(args))
    }
}
