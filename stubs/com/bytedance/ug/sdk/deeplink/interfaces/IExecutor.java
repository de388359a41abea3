// Stand-in for the deep-link (UG) SDK's executor service: runs the SDK's background work.
package com.bytedance.ug.sdk.deeplink.interfaces;

public interface IExecutor {
    void execute(Runnable runnable);
}
