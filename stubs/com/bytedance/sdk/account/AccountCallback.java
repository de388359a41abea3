package com.bytedance.sdk.account;

// Stand-in for the passport SDK: the callback of one call.
public abstract class AccountCallback<T> {
    public abstract void onSuccess(AccountResponse<T> response);

    public abstract void onError(AccountResponse<T> response);
}
