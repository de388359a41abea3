/* Stand-in for the bduploader SDK's media upload callbacks. */
package com.ss.bduploader;

public interface BDVideoUploaderListener {
    /** what: 1 progress (parameter in percent), 0 done with info, 2 failed (parameter the code). */
    void onNotify(int what, long parameter, BDVideoInfo info);

    void onLog(int what, int code, String info);

    void onUploadVideoStage(int stage, long timestamp);

    /** Asked after a failed try; 1 when the network is up, so the try is repeated. */
    int videoUploadCheckNetState(int errorCode, int tryCount);

    String getStringFromExtern(int key);
}
