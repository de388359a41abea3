// Stand-in for the socialbase downloader's task state: id, url, target, bytes and status.
package com.ss.android.socialbase.downloader.model;

import java.io.File;

public class DownloadInfo {
    private final int id;
    private final String url;
    private final String savePath;
    private final String name;
    volatile long curBytes;
    volatile long totalBytes;
    volatile int status;

    public DownloadInfo(int id, String url, String savePath, String name) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public String getTargetFilePath() {
        return new File(savePath, name).getPath();
    }

    public long getCurBytes() {
        return curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /** Percent of the bytes received, 0 while the size is unknown. */
    public int getDownloadProcess() {
        return getTotalBytes() <= 0 ? 0 : (int) (getCurBytes() * 100 / getTotalBytes());
    }

    public int getStatus() {
        return status;
    }

    public void setProgress(long cur, long total) {
        curBytes = cur;
        totalBytes = total;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
