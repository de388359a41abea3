package com.bytedance.expr.executor

import com.bytedance.expr.ExprEnvironment
import com.bytedance.expr.ExprTimer
import com.bytedance.expr.command.ExprCommand
import com.bytedance.expr.exception.ExprException
import java.util.Stack

/**
 * Runs postfix commands on a value stack; a program must leave exactly one value.
 */
class ExprExecutor {
    fun execute(commands: List<ExprCommand>, env: ExprEnvironment, timer: ExprTimer): Any? {
        val stack = Stack<Any?>()
        for (command in commands) {
            command.execute(stack, env, timer)
        }
        if (stack.size != 1) {
            throw ExprException(107, "expression leaves ${stack.size} values")
        }
        return stack.pop()
    }
}
