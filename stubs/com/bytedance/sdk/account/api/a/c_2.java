package com.bytedance.sdk.account.api.a;

// Stand-in for the sign-in SDK's logout response.
public class c_2 extends b_2 {
}
