// Stand-in for the socialbase downloader's status values and their tests: f() = finished and
// verified, b() = all bytes written, waiting for the md5 check.
package com.ss.android.socialbase.downloader.constants;

public class f {
    public static final int STATUS_PREPARE = 1;
    public static final int STATUS_DOWNLOADING = 4;
    public static final int STATUS_COMPLETED = 11;
    public static final int STATUS_SUCCESSED = -3;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_PAUSED = -2;
    public static final int STATUS_CANCELED = -4;

    public static boolean f(int status) {
        return status == STATUS_SUCCESSED;
    }

    public static boolean b(int status) {
        return status == STATUS_COMPLETED;
    }
}
