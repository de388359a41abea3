package com.bytedance.sdk.account.api.a;

// Stand-in for the sign-in SDK's base response: success, error code, message.
public class b_2 {
    public boolean c;
    public int e;
    public String g;
}
