/*
 * Same shape as DelayedTask: invoking it runs the wrapped block.
 */
package com.bytedance.rule.service

class ImmediateTask(private val block: () -> Unit) : () -> Unit {
    override fun invoke() = block()
}
