/* Stand-in for the bduploader SDK's image result: the stored file's key. */
package com.ss.bduploader;

public class BDImageInfo {
    public String mImageTosKey;

    @Override
    public String toString() {
        return "BDImageInfo(" + mImageTosKey + ")";
    }
}
