/*
 * Holds a lateinit factory for LynxEventListener that throws if read before it is assigned.
 */
package com.bytedance.heycan.lynx.view

import com.lm.components.lynx.view.LynxEventListener

abstract class LynxViewProvider {

    internal lateinit var viewProvider: () -> LynxEventListener

}
