package com.bytedance.rule.context

import java.util.concurrent.ConcurrentHashMap

/**
 * The getters registered through Ruler.registerGetter, by name; a later one replaces an earlier.
 */
object GetterRegistry {
    private val getters = ConcurrentHashMap<String, Getter<*>>()

    fun register(getter: Getter<*>) {
        getters[getter.name] = getter
    }

    fun find(name: String): Getter<*>? = getters[name]

    fun getAll(): Map<String, Getter<*>> = HashMap(getters)
}
