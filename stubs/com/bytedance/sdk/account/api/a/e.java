package com.bytedance.sdk.account.api.a;

import com.bytedance.sdk.account.m.b_2;

// Stand-in for the sign-in SDK's user response: the base response with the user info.
public class e extends com.bytedance.sdk.account.api.a.b_2 {
    public b_2 k;
}
