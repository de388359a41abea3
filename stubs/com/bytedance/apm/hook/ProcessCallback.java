// Stands in for the APM SDK's process start callback: a() once the agent has started, b() once
// it has stopped; both do nothing unless overridden.
package com.bytedance.apm.hook;

public interface ProcessCallback {
    default void a() {
    }

    default void b() {
    }
}
