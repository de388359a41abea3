/*
 * Takes an expression environment and returns one to use in its place.
 */
package com.bytedance.rule.service

import com.bytedance.expr.ExprEnvironment

interface Hook {
    fun wrap(env: ExprEnvironment): ExprEnvironment
}
