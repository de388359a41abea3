// Stand-in for the socialbase downloader's streaming GET response: headers, status, cancel, the
// body stream c() and d() to close it.
package com.ss.android.socialbase.downloader.f;

import java.io.IOException;
import java.io.InputStream;

public interface i extends g {
    InputStream c() throws IOException;

    void d() throws IOException;
}
