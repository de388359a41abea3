// Stand-in for the socialbase app-downloader's notification click handler: a() on a click while
// running, b() on a click once finished, c() on a click after a failure.
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface ah {
    boolean a(DownloadInfo info);

    boolean b(DownloadInfo info);

    boolean c(DownloadInfo info);
}
