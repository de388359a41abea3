package com.bytedance.rule.context

/**
 * A named value that rule expressions read as an identifier, e.g. app_status.
 */
abstract class Getter<T>(val name: String, val type: Class<T>) {
    abstract fun get(): T?
}
