/*
 * Kinds of recorded debug events, stored as each LogcatEvent's type.
 */
package com.lm.components.lynx.debug.events

enum class EventType {
    LYNX_VIEW,
    JSB,
    JSB_CALLBACK,
    GLOBAL_EVENT,
}
