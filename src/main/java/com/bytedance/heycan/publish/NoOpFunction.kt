/*
 * A shared lambda that does nothing, for places that need a () -> Unit.
 */
package com.bytedance.heycan.publish

val NoOpFunction: () -> Unit = {}
