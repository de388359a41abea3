// Stand-in for the TTNet retrofit response: a() the status code, b() the headers, b / body() the
// converted body.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.b.b_2;

import java.util.List;

public class u<T> {
    private final int code;
    private final List<b_2> headers;
    public final T b;

    public u(int code, List<b_2> headers, T body) {
        this.code = code;
        this.headers = headers;
        this.b = body;
    }

    public int a() {
        return code;
    }

    public List<b_2> b() {
        return headers;
    }

    public T body() {
        return b;
    }
}
