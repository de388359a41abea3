/*
 * TypedValue whose value reads lazyResult, while isInitialized reports on lazyValue; both are
 * lateinit, so reading either before it is assigned throws.
 */
package com.lm.components.lynx.bridge.value

class LazyValue<T> protected constructor() : TypedValue() {

    private lateinit var lazyValue: Lazy<T>

    private lateinit var lazyResult: Lazy<T>

    lateinit override var valueClass: Class<T>

    override val value: T
        get() = lazyResult.value

    val isInitialized: Boolean
        get() = lazyValue.isInitialized()
}
