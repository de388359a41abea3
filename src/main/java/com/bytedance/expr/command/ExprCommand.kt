package com.bytedance.expr.command

import com.bytedance.expr.ExprEnvironment
import com.bytedance.expr.ExprTimer
import java.util.Stack

/**
 * One step of a postfix program, run against the executor's value stack.
 */
abstract class ExprCommand {
    abstract fun execute(stack: Stack<Any?>, env: ExprEnvironment, timer: ExprTimer)
}
