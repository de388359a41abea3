package com.bytedance.sdk.account.d.a.a;

// Stand-in for the sign-in SDK's profile in a user-info response: name and description.
public class UserProfile {
    public String a;
    public String c;
}
