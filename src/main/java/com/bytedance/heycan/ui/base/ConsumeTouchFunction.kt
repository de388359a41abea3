/*
 * A touch listener that consumes every event and does nothing with it.
 */
package com.bytedance.heycan.ui.base

import android.view.MotionEvent
import android.view.View

val ConsumeTouchFunction: (View, MotionEvent) -> Boolean = { _, _ -> true }
