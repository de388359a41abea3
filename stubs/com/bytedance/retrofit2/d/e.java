// Stand-in for the TTNet retrofit typed byte array: bytes with a mime type, usable as a request
// body and as a response body.
package com.bytedance.retrofit2.d;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class e implements g, h {
    private final String mimeType;
    private final byte[] bytes;

    public e(String mimeType, byte[] bytes, String... fileName) {
        this.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        this.bytes = bytes;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public byte[] bytes() {
        return bytes;
    }

    @Override
    public InputStream in() {
        return new ByteArrayInputStream(bytes);
    }
}
