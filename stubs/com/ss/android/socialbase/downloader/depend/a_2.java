// Stand-in for the socialbase app-downloader's listener base, the same events as AbsDownloadListener.
package com.ss.android.socialbase.downloader.depend;

public abstract class a_2 extends AbsDownloadListener {
}
