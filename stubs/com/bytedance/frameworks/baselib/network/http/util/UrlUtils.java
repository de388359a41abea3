// Stand-in for TTNet's url utility: parseUrl splits a url into its base (scheme://host[:port])
// and its path, and puts the query's decoded parameters into the given map.
package com.bytedance.frameworks.baselib.network.http.util;

import android.net.Uri;
import android.util.Pair;

import java.util.Map;

public class UrlUtils {
    public static Pair<String, String> parseUrl(String url, Map<String, String> query) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        String base = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        if (query != null) {
            for (String name : uri.getQueryParameterNames()) {
                query.put(name, uri.getQueryParameter(name));
            }
        }
        String path = uri.getEncodedPath();
        return new Pair<>(base, path == null || path.isEmpty() ? "/" : path);
    }
}
