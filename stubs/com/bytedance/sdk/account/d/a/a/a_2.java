package com.bytedance.sdk.account.d.a.a;

import com.bytedance.sdk.account.api.a.b_2;

// Stand-in for the sign-in SDK's user-info update callback: success, or the failed response and
// its error code.
public interface a_2 {
    void a_(b_2 response);

    void a(c_2 response, int error);
}
