package com.bytedance.rule.func

import com.bytedance.rule.context.Getter

/**
 * A getter whose value the block computes at each read.
 */
class PropertyGetter<T>(name: String, type: Class<T>, private val block: () -> T?) : Getter<T>(name, type) {
    override fun get(): T? = block()
}
