/*
 * Supplies values for names that an executing expression looks up.
 */
package com.bytedance.expr

interface ExprEnvironment {
    fun resolve(name: String): Any?
}
