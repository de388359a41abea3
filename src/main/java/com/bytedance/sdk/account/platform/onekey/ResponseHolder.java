/*
 * Pairs a fixed result value with the callback meant to receive it; the callback can be swapped
 * later, the value cannot.
 */
package com.bytedance.sdk.account.platform.onekey;

import com.bytedance.sdk.account.platform.base.AccountCallback;

public class ResponseHolder<T> {
    public final T value;
    public AccountCallback callback;

    public ResponseHolder(AccountCallback callback, T value) {
        this.callback = callback;
        this.value = value;
    }
}
