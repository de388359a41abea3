// Stand-in for the socialbase downloader's task builder: what to fetch, where to, and who hears
// about it; download() hands it to the engine and returns the task id.
package com.ss.android.socialbase.downloader.model;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.z;
import com.ss.android.socialbase.downloader.downloader.Downloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    public final Context context;
    public String url;
    public String savePath;
    public String name;
    public String md5;
    public boolean autoRemoveCallback;
    public boolean autoResumed;
    public List<HttpHeader> extraHeaders = new ArrayList<>();
    public AbsDownloadListener listener;
    public boolean listenOnMainThread;

    public DownloadTask(Context context) {
        this.context = context;
    }

    public DownloadTask url(String url) {
        this.url = url;
        return this;
    }

    public DownloadTask savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadTask name(String name) {
        this.name = name;
        return this;
    }

    public DownloadTask md5(String md5) {
        this.md5 = md5;
        return this;
    }

    public DownloadTask autoRemoveCallback(boolean autoRemove) {
        this.autoRemoveCallback = autoRemove;
        return this;
    }

    /**
     * This stub ignores the argument, so no monitor events are reported; the library's task keeps
     * the monitor dependency.
     */
    public DownloadTask monitorDepend(z depend) {
        return this;
    }

    /**
     * The engine in this stub never reads this flag, so an interrupted task is never resumed on
     * its own, unlike the library.
     */
    public DownloadTask autoResumed(boolean autoResumed) {
        this.autoResumed = autoResumed;
        return this;
    }

    public DownloadTask extraHeaders(List<HttpHeader> headers) {
        this.extraHeaders = headers;
        return this;
    }

    public DownloadTask mainThreadListener(AbsDownloadListener listener) {
        this.listener = listener;
        this.listenOnMainThread = true;
        return this;
    }

    public DownloadTask subThreadListener(AbsDownloadListener listener) {
        this.listener = listener;
        this.listenOnMainThread = false;
        return this;
    }

    public int download() {
        return Downloader.getInstance(context).start(this);
    }
}
