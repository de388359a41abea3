/* Stand-in for the bduploader SDK's image upload callbacks. */
package com.ss.bduploader;

public interface BDImageUploaderListener {
    /** what: 1 progress (value in percent), 0 done with info, 2 failed (value the error code). */
    void onNotify(int what, long value, BDImageInfo info);

    void onLog(int what, int code, String info);

    /** Asked after a failed try; 1 when the network is up, so the try is repeated. */
    int imageUploadCheckNetState(int errCode, int tryCount);
}
