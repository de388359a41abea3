// Stand-in for the socialbase downloader's init config: the context and the fetchers and settings
// a host registers.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.ac;
import com.ss.android.socialbase.downloader.f.h;
import com.ss.android.socialbase.downloader.f.j;

public class g {
    final Context context;
    j streamFetcher;
    h headFetcher;
    ac settings;

    public g(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public g a(j fetcher) {
        streamFetcher = fetcher;
        return this;
    }

    public g a(h fetcher) {
        headFetcher = fetcher;
        return this;
    }

    public g a(ac provider) {
        settings = provider;
        return this;
    }
}
