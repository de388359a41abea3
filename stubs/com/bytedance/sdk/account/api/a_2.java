package com.bytedance.sdk.account.api;

// Stand-in for the sign-in SDK's account event: whether an account is signed in after the change,
// and its user id (0 when none).
public class a_2 {
    public final boolean a;
    public final long b;

    public a_2(boolean loggedIn, long userId) {
        this.a = loggedIn;
        this.b = userId;
    }
}
