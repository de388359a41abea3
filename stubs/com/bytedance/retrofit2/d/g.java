// Stand-in for the TTNet retrofit typed input (a response body): its mime type and stream.
package com.bytedance.retrofit2.d;

import java.io.IOException;
import java.io.InputStream;

public interface g {
    String mimeType();

    InputStream in() throws IOException;
}
