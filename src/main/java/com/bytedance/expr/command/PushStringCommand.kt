package com.bytedance.expr.command

import com.bytedance.expr.ExprEnvironment
import com.bytedance.expr.ExprTimer
import java.util.Stack

/**
 * Pushes the value the environment gives for an identifier; the lookup time counts as identity
 * time.
 */
class PushStringCommand(val identifier: String) : ExprCommand() {
    override fun execute(stack: Stack<Any?>, env: ExprEnvironment, timer: ExprTimer) {
        val start = System.nanoTime()
        val value = env.resolve(identifier)
        timer.addIdentityNanos(System.nanoTime() - start)
        stack.push(value)
    }
}
