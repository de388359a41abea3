package com.bytedance.sdk.account;

// Stand-in for the passport SDK: the callback of one call.
public abstract class RequestCallback<T> {
    public abstract void onSuccess(RequestResponse<T> response);

    public abstract void onError(RequestResponse<T> response);
}
