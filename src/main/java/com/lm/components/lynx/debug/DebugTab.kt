/*
 * Pairs a tab title with the View the debug pager shows.
 */
package com.lm.components.lynx.debug

import android.view.View

internal class DebugTab(val name: String, val view: View)
