// Stand-in for the socialbase downloader's HTTP header (name a, value b).
package com.ss.android.socialbase.downloader.model;

public class HttpHeader {
    public final String a;
    public final String b;

    public HttpHeader(String name, String value) {
        this.a = name;
        this.b = value;
    }
}
