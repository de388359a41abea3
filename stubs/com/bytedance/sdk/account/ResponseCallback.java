package com.bytedance.sdk.account;

// Stand-in for the passport SDK: the callback of one call.
public abstract class ResponseCallback<T> {
    public abstract void onSuccess(ApiResponse<T> result);

    public abstract void onError(ApiResponse<T> result);
}
