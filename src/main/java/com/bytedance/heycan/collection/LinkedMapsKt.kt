/*
 * Removes and returns the first entry in a LinkedHashMap's iteration order, or null when the map
 * is empty.
 */
package com.bytedance.heycan.collection

/**
 * 移除开头(最先)入集合的元素 并将其返回
 */
fun <K, V> LinkedHashMap<K, V>.removeFirst(): Map.Entry<K, V>? {
    if (this.isEmpty()) return null
    val itemIterator = entries.iterator()
    var item: Map.Entry<K, V>? = null
    if (itemIterator.hasNext()) {
        item = itemIterator.next()
        this.remove(item.key)
    }
    return item
}
