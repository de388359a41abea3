/*
 * Base listener record holding the tag that is compared with an event's tag.
 */
package com.lm.components.lynx.msgcenter

open class LynxMsgInfo(@JvmField var tag: String?)
