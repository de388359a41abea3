package com.bytedance.sdk.account.api;

// Stand-in for the sign-in SDK's account event: its type (0 = user info updated).
public class AccountEvent {
    public final int type;

    public AccountEvent(int type) {
        this.type = type;
    }
}
