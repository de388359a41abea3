// Stand-in for the socialbase downloader's HEAD response: a(name) header, a() status, b() cancel.
package com.ss.android.socialbase.downloader.f;

public interface g {
    String a(String name);

    int a();

    void b();
}
