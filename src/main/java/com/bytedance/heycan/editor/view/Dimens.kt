package com.bytedance.heycan.editor.view

import android.content.res.Resources

/**
 * dp to px as a Float, for drawing sizes in this package's views.
 */
internal fun dp(value: Number): Float = value.toFloat() * Resources.getSystem().displayMetrics.density
