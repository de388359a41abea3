// Stand-in for the socialbase downloader's streaming GET fetcher, which a host can register.
package com.ss.android.socialbase.downloader.f;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.util.List;

public interface j {
    i a(int maxLength, String url, List<HttpHeader> headers) throws java.io.IOException;
}
