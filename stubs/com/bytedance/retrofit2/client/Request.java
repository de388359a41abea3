// Stand-in for the TTNet retrofit request an interceptor sees: method a, url, headers c and the
// body a(); b() gives a builder to change it.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.b.b_2;
import com.bytedance.retrofit2.d.h;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public final String a;
    public final String url;
    public final List<b_2> c;
    private final h body;
    /** What the service method asked for, kept across the builder. */
    public final Object extra;

    public Request(String method, String url, List<b_2> headers, h body, Object extra) {
        this.a = method;
        this.url = url;
        this.c = headers;
        this.body = body;
        this.extra = extra;
    }

    public h a() {
        return body;
    }

    public Builder b() {
        return new Builder(this);
    }

    public static class Builder {
        private final Request from;
        private String method;
        private List<b_2> headers;
        private h body;

        Builder(Request from) {
            this.from = from;
            this.method = from.a;
            this.headers = new ArrayList<>(from.c);
            this.body = from.body;
        }

        public Builder a(List<b_2> headers) {
            this.headers = headers;
            return this;
        }

        public Builder a(String method, h body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Request a() {
            return new Request(method, from.url, headers, body, from.extra);
        }
    }
}
