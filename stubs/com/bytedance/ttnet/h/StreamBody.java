// Part of the TTNet stand-in: a response body handed on as a stream (for @Streaming calls).
package com.bytedance.ttnet.h;

import com.bytedance.retrofit2.d.g;

import java.io.InputStream;

import okhttp3.ResponseBody;

class StreamBody implements g {
    private final ResponseBody body;

    StreamBody(ResponseBody body) {
        this.body = body;
    }

    @Override
    public String mimeType() {
        return body.contentType() == null ? null : body.contentType().toString();
    }

    @Override
    public InputStream in() {
        return body.byteStream();
    }
}
