/*
 * Wraps a block so that invoking this object runs that block.
 */
package com.bytedance.rule.service

class DelayedTask(private val block: () -> Unit) : () -> Unit {
    override fun invoke() = block()
}
