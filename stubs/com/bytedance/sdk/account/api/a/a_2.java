package com.bytedance.sdk.account.api.a;

// Stand-in for the sign-in SDK's response callback.
public abstract class a_2<T> {
    public abstract void a(T response);
}
