package com.bytedance.sdk.account.api.base;

// Stand-in for the passport SDK: the callback of one call.
public interface ResultCallback<T> {
    void onResult(T result);
}
