/*
 * Accepts whole names made of letters, digits and underscores that do not start with a digit.
 */
package com.bytedance.expression.parser.validator

object IdentifierValidator {
    fun isIdentifier(identifier: String): Boolean {
        val regex = Regex("([A-Za-z_]+[A-Za-z_0-9]*)")
        return regex.matches(identifier)
    }

}
