// Stand-in for the TTNet retrofit interceptor: sees each request through its chain a_3 (a() the
// request, a(request) to go on) and may hand on a changed one.
package com.bytedance.retrofit2.c;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.u;

import java.io.IOException;

public interface a_2 {
    u<?> intercept(a_3 chain) throws IOException;

    interface a_3 {
        Request a();

        u<?> a(Request request) throws IOException;
    }
}
