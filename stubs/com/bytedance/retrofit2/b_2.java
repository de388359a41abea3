// Stand-in for the TTNet retrofit call: a() runs it and gives the response, b() cancels it.
package com.bytedance.retrofit2;

import java.io.IOException;

public interface b_2<T> {
    u<T> a() throws IOException;

    void b();
}
