/*
 * Pairs a logcat event with a nullable expanded flag; being a data class, two items are equal only
 * when both fields match.
 */
package com.lm.components.lynx.view.logviewer

import com.lm.components.lynx.debug.events.LogcatEvent

internal data class LogcatEventItem(val event: LogcatEvent, val expandState: Boolean?)
