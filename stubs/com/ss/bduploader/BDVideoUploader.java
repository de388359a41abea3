/*
 * Stand-in for the bduploader SDK's media uploader: on start it sends the file, on its own thread,
 * to the local server stand-in with the upload token it was given, and hands back the stored key
 * and video id (what 0), the progress (what 1) or the failure (what 2) through its listener, on the
 * main thread.
 */
package com.ss.bduploader;

import java.io.IOException;

public class BDVideoUploader {
    private final LocalUpload upload = new LocalUpload();
    private final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
    private volatile BDVideoUploaderListener listener;
    private int fileRetryCount;
    private boolean logCallback;
    private Thread worker;

    public void setPathName(String path) {
        upload.path = path;
    }

    public void setUploadDomain(String domain) {
        // every domain is served by the local server stand-in
    }

    public void setObjectType(String type) {
        upload.objectType = type;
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

    public void setTcpOpenTimeOutMilliSec(int millis) {
        upload.connectTimeoutMs = millis;
    }

    public void setRWTimeout(int seconds) {
        upload.readTimeoutMs = seconds * 1000;
    }

    public void setMaxFailTime(int seconds) {
    }

    public void setTranTimeOutUnit(int seconds) {
    }

    public void setAliveMaxFailTime(int count) {
    }

    public void setSliceReTryCount(int count) {
    }

    public void setFileRetryCount(int count) {
        fileRetryCount = count;
    }

    public void setOpenBoe(boolean open) {
    }

    public void setEnableHttps(int enable) {
    }

    public void setEnableLogCallBack(boolean enable) {
        logCallback = enable;
    }

    public void setListener(BDVideoUploaderListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        // with no file set (started before it is configured) there is nothing to send
        if (worker != null && worker.isAlive() || upload.path == null) {
            return;
        }
        upload.stopped = false;
        worker = new Thread(this::run, "bd-video-uploader");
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
        stage(0);
        for (int tryCount = 1; ; tryCount++) {
            try {
                org.json.JSONObject answer = upload.send(percent -> notify(1, percent, null));
                BDVideoInfo info = new BDVideoInfo();
                info.mTosKey = answer.getString("key");
                info.mVideoId = answer.getString("vid");
                info.mCoverUri = answer.optString("cover", null);
                stage(1);
                notify(0, 0, info);
                return;
            } catch (LocalUpload.Refused e) {
                fail(e.code, e.getMessage());
                return;
            } catch (IOException | org.json.JSONException e) {
                log(String.valueOf(e));
                if (upload.stopped) {
                    return;
                }
                BDVideoUploaderListener l = listener;
                if (tryCount > fileRetryCount || l == null || l.videoUploadCheckNetState(-1, tryCount) != 1) {
                    fail(-1, String.valueOf(e));
                    return;
                }
            }
        }
    }

    private void fail(int code, String message) {
        log(message);
        BDVideoInfo info = new BDVideoInfo();
        info.mErrorMsg = message;
        notify(2, code, info);
    }

    private void stage(int stage) {
        BDVideoUploaderListener l = listener;
        if (l != null) {
            l.onUploadVideoStage(stage, System.currentTimeMillis());
        }
    }

    private void notify(int what, long parameter, BDVideoInfo info) {
        main.post(() -> {
            BDVideoUploaderListener l = listener;
            if (l != null && !upload.stopped) {
                l.onNotify(what, parameter, info);
            }
        });
    }

    private void log(String message) {
        BDVideoUploaderListener l = listener;
        if (l != null && logCallback) {
            l.onLog(0, 0, message);
        }
    }
}
