/*
 * Exposes one global debug switch, fixed to false as a boxed Boolean.
 */
package com.lm.components.core;

public final class DebugFlags {
    // 全局debug调试设置
    public static final Boolean debug = false;
}
