package com.bytedance.sdk.account.d.a.a;

import com.bytedance.sdk.account.api.a.b_2;

// Stand-in for the sign-in SDK's user-info update response: the base response with the profile
// the service keeps.
public class c_2 extends b_2 {
    public UserProfile k;
}
