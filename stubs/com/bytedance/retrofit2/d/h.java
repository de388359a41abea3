// Stand-in for the TTNet retrofit typed output (a request body): its mime type and bytes.
package com.bytedance.retrofit2.d;

public interface h {
    String mimeType();

    byte[] bytes();
}
