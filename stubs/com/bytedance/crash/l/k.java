// Stand-in for the crash SDK's (Npth) request intercept: sends a report body to a url.
package com.bytedance.crash.l;

import java.io.IOException;

public interface k {
    String a(String url, byte[] data) throws IOException;
}
