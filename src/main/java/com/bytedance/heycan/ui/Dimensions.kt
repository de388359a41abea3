package com.bytedance.heycan.ui

// The plain-function forms of the dp conversions in DimensionsKt.kt; a file of their own, since
// dp(Int) and Int.dp() share one JVM signature.

fun dp(value: Int): Int = value.dpToPx()

fun dp(value: Float): Int = value.toDouble().dpToPx()

fun dp(value: Double): Int = value.dpToPx()

fun dpToPx(value: Int): Int = value.dpToPx()
