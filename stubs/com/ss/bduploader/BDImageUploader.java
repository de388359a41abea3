/*
 * Stand-in for the bduploader SDK's image uploader: on start it sends the file, on its own thread,
 * to the local server stand-in with the upload token it was given, and hands back the stored key
 * (what 0), the progress (what 1) or the failure (what 2) through its listener, on the main thread.
 */
package com.ss.bduploader;

import java.io.IOException;

public class BDImageUploader {
    private final LocalUpload upload = new LocalUpload();
    private final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
    private volatile BDImageUploaderListener listener;
    private int fileRetryCount;
    private Thread worker;

    public void setFilePath(int count, String[] paths) {
        upload.path = count > 0 ? paths[0] : null;
    }

    public void setUploadDomain(String domain) {
        // every domain is served by the local server stand-in
    }

    public void setTopAccessKey(String accessKey) {
        upload.accessKey = accessKey;
    }

    public void setTopSecretKey(String secretKey) {
        // signs requests to the real service; the local server checks the session token
    }

    public void setTopSessionToken(String token) {
        upload.sessionToken = token;
    }

    public void setSpaceName(String spaceName) {
        upload.spaceName = spaceName;
    }

    public void setSocketNum(int socketNum) {
    }

    public void setMaxFailTime(int seconds) {
    }

    public void setTranTimeOutUnit(int seconds) {
        upload.readTimeoutMs = seconds * 1000;
    }

    public void setFileRetryCount(int count) {
        fileRetryCount = count;
    }

    public void setEnableHttps(int enable) {
    }

    public void setOpenBoe(boolean open) {
    }

    public void setListener(BDImageUploaderListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        // with no file set (started before it is configured) there is nothing to send
        if (worker != null && worker.isAlive() || upload.path == null) {
            return;
        }
        upload.stopped = false;
        worker = new Thread(this::run, "bd-image-uploader");
        worker.start();
    }

    public void stop() {
        upload.stopped = true;
    }

    public void close() {
        stop();
        listener = null;
    }

    private void run() {
        for (int tryCount = 1; ; tryCount++) {
            try {
                String key = upload.send(percent -> notify(1, percent, null)).getString("key");
                BDImageInfo info = new BDImageInfo();
                info.mImageTosKey = key;
                notify(0, 0, info);
                return;
            } catch (LocalUpload.Refused e) {
                log(e.getMessage());
                notify(2, e.code, null);
                return;
            } catch (IOException | org.json.JSONException e) {
                log(String.valueOf(e));
                if (upload.stopped) {
                    return;
                }
                BDImageUploaderListener l = listener;
                if (tryCount > fileRetryCount || l == null || l.imageUploadCheckNetState(-1, tryCount) != 1) {
                    notify(2, -1, null);
                    return;
                }
            }
        }
    }

    private void notify(int what, long value, BDImageInfo info) {
        main.post(() -> {
            BDImageUploaderListener l = listener;
            if (l != null && !upload.stopped) {
                l.onNotify(what, value, info);
            }
        });
    }

    private void log(String message) {
        BDImageUploaderListener l = listener;
        if (l != null) {
            l.onLog(0, 0, message);
        }
    }
}
