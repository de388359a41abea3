// Stand-in for the socialbase downloader engine: runs each task on a worker thread, fetching
// through the host's registered stream fetcher (or OkHttp when none is registered), writes
// <savePath>/<name>.tmp, checks the md5 and renames it; reports start, progress, success, failure
// and cancel to the task's listener on the main or the worker thread. Tasks are kept by id, the
// id being derived from url and save path.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.socialbase.downloader.constants.f;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.f.i;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Downloader {
    private static g config;
    private static Downloader instance;

    private final Context context;
    /**
     * In this stub, task state lives only in memory, so no task survives a process restart, unlike
     * the library, which keeps its download records in a database.
     */
    private final Map<Integer, DownloadInfo> infos = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> canceled = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    private Downloader(Context context) {
        this.context = context;
    }

    /** Each init adds what its config registers; fetchers and settings given earlier stay. */
    public static synchronized void init(g downloaderConfig) {
        if (config != null) {
            if (downloaderConfig.streamFetcher == null) downloaderConfig.streamFetcher = config.streamFetcher;
            if (downloaderConfig.headFetcher == null) downloaderConfig.headFetcher = config.headFetcher;
            if (downloaderConfig.settings == null) downloaderConfig.settings = config.settings;
        }
        config = downloaderConfig;
        getInstance(downloaderConfig.context);
    }

    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) {
            instance = new Downloader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static DownloadTask with(Context context) {
        return new DownloadTask(context);
    }

    public int getDownloadId(String url, String savePath) {
        return (url + "|" + new File(savePath).getPath()).hashCode();
    }

    public DownloadInfo getDownloadInfo(String url, String savePath) {
        return infos.get(getDownloadId(url, savePath));
    }

    public void cancel(int id, boolean deleteAlso) {
        canceled.put(id, deleteAlso);
        DownloadInfo info = infos.get(id);
        if (info != null && deleteAlso) {
            new File(info.getTargetFilePath() + ".tmp").delete();
        }
    }

    /** Starts the task and returns its id; a task already running for the same id is not restarted. */
    public int start(DownloadTask task) {
        int id = getDownloadId(task.url, task.savePath);
        DownloadInfo running = infos.get(id);
        if (running != null && (running.getStatus() == f.STATUS_DOWNLOADING || running.getStatus() == f.STATUS_PREPARE)) {
            return id;
        }
        DownloadInfo info = new DownloadInfo(id, task.url, task.savePath, task.name);
        info.setStatus(f.STATUS_PREPARE);
        infos.put(id, info);
        canceled.remove(id);
        executor.execute(() -> run(task, info));
        return id;
    }

    private void run(DownloadTask task, DownloadInfo info) {
        AbsDownloadListener listener = task.listener;
        File target = new File(info.getTargetFilePath());
        File temp = new File(target.getPath() + ".tmp");
        info.setStatus(f.STATUS_DOWNLOADING);
        post(task, () -> listener.onStart(info));
        Response okResponse = null;
        i fetched = null;
        try {
            InputStream in;
            int status;
            long total;
            if (config != null && config.streamFetcher != null) {
                fetched = config.streamFetcher.a(0, task.url, task.extraHeaders);
                if (fetched == null) {
                    throw new BaseException(1000, "no response for " + task.url);
                }
                status = fetched.a();
                in = fetched.c();
                total = parseLong(fetched.a("Content-Length"));
            } else {
                Request.Builder request = new Request.Builder().url(task.url);
                for (HttpHeader header : task.extraHeaders) {
                    request.addHeader(header.a, header.b);
                }
                okResponse = new OkHttpClient().newCall(request.build()).execute();
                status = okResponse.code();
                in = okResponse.body() == null ? null : okResponse.body().byteStream();
                total = okResponse.body() == null ? -1 : okResponse.body().contentLength();
            }
            if (status < 200 || status >= 300 || in == null) {
                throw new BaseException(status, "http status " + status + " for " + task.url);
            }
            target.getParentFile().mkdirs();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            long cur = 0;
            // This stub always rewrites the temp file from its first byte and reads one stream. It
            // sends no Range header and never splits a download into chunks, unlike the library,
            // which resumes downloads in several chunks.
            try (FileOutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (canceled.containsKey(info.getId())) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                    cur += n;
                    info.setProgress(cur, total > 0 ? total : cur);
                    post(task, () -> listener.onProgress(info));
                }
            }
            if (canceled.containsKey(info.getId())) {
                if (Boolean.TRUE.equals(canceled.get(info.getId()))) {
                    temp.delete();
                }
                info.setStatus(f.STATUS_CANCELED);
                post(task, () -> listener.onCanceled(info));
                return;
            }
            info.setProgress(cur, cur);
            info.setStatus(f.STATUS_COMPLETED);
            String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
            if (task.md5 != null && !task.md5.isEmpty() && !task.md5.equalsIgnoreCase(md5)) {
                temp.delete();
                throw new BaseException(1004, "md5 mismatch: " + md5);
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new BaseException(1005, "cannot rename to " + target);
            }
            info.setStatus(f.STATUS_SUCCESSED);
            post(task, () -> listener.onSuccessed(info));
        } catch (Exception e) {
            info.setStatus(f.STATUS_FAILED);
            BaseException error = e instanceof BaseException ? (BaseException) e : new BaseException(1000, e);
            post(task, () -> listener.onFailed(info, error));
        } finally {
            if (okResponse != null) {
                okResponse.close();
            }
            if (fetched != null) {
                try {
                    fetched.d();
                } catch (IOException ignored) {
                    // the stream is gone already
                }
            }
        }
    }

    private void post(DownloadTask task, Runnable event) {
        if (task.listener == null) {
            return;
        }
        if (task.listenOnMainThread) {
            main.post(event);
        } else {
            event.run();
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null || value.isEmpty() ? -1 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
