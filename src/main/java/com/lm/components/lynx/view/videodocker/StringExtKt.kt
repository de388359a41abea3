/*
 * Null-tolerant emptiness check: false for null and for an empty string, true otherwise.
 */
package com.lm.components.lynx.view.videodocker

val String?.isNotEmpty: Boolean
    get() = this != null && length > 0
