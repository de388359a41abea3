/*
 * Pushes the constant it was built with; the environment and timer play no part.
 */
package com.bytedance.expr.command

import com.bytedance.expr.ExprEnvironment
import com.bytedance.expr.ExprTimer
import java.util.Stack

class PushValueCommand(val value: Any?) : ExprCommand() {
    override fun execute(stack: Stack<Any?>, env: ExprEnvironment, timer: ExprTimer) {
        stack.push(value)
    }
}
