/*
 * Helpers for turning an empty list into null, comparing lists position by position and taking an
 * index-tagged difference of lists.
 */
package com.bytedance.heycan.diff

fun <T> List<T>.checkEmpty(): List<T>? {
    return if (isEmpty()) {
        null
    } else {
        this
    }
}

/**
 * Order matters and elements compare with equals, so [1, 2] and [2, 1] differ.
 */
infix fun List<*>.sameWith(other: List<*>): Boolean {
    if (this.size != other.size) {
        return false
    }

    for (i in this.indices) {
        if (this[i] != other[i]) {
            return false
        }
    }

    return true
}

infix fun List<*>.differenceWith(other: List<*>): Boolean {
    return !(this sameWith other)
}

/**
 * Keeps each element not found in other, paired with its index in this list: [a, b, c, b] minus
 * [b] gives [(a, 0), (c, 2)].
 */
infix operator fun <T> List<T>.minus(other: List<T>): List<Pair<T, Int>> {
    val remaining = mutableListOf<Pair<T, Int>>()
    val set = hashSetOf<T>()

    other.forEach {
        set.add(it)
    }

    indices.forEach {
        val element = this[it]
        if (!set.contains(element)) {
            remaining.add(element to it)
        }
    }
    return remaining
}

fun <T> List<T>.nullIfEmpty(): List<T>? = checkEmpty()

infix fun List<*>.differsFrom(other: List<*>): Boolean = differenceWith(other)
