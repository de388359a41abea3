// Stand-in for the socialbase downloader's HEAD fetcher, which a host can register.
package com.ss.android.socialbase.downloader.f;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.util.List;

public interface h {
    g a(String url, List<HttpHeader> headers) throws java.io.IOException;
}
