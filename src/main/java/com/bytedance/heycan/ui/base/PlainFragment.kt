/*
 * An open fragment with no added behavior, for subclassing.
 */
package com.bytedance.heycan.ui.base

import androidx.fragment.app.Fragment

open class PlainFragment : Fragment()
