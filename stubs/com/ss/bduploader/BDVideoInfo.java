/* Stand-in for the bduploader SDK's media result: key, video id, cover and error message. */
package com.ss.bduploader;

public class BDVideoInfo {
    public String mTosKey;
    public String mVideoId;
    public String mCoverUri;
    public String mErrorMsg;

    @Override
    public String toString() {
        return "BDVideoInfo(" + mTosKey + ", " + mVideoId + ", " + mErrorMsg + ")";
    }
}
