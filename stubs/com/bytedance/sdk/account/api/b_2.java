package com.bytedance.sdk.account.api;

// Stand-in for the sign-in SDK's account listener: told of each change of the signed-in account.
public interface b_2 {
    void a(a_2 event);
}
