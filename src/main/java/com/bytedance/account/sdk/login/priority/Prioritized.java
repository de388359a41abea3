/*
 * Contract for anything that reports an integer priority; PriorityRegistry sorts each of its lists
 * by this value.
 */
package com.bytedance.account.sdk.login.priority;

public interface Prioritized {
    int getPriority();
}
