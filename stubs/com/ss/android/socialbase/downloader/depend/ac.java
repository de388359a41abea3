// Stand-in for the socialbase downloader's settings provider: the downloader's JSON config.
package com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

public interface ac {
    JSONObject a();
}
