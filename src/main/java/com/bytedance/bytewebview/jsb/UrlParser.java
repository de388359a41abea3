/*
 * Splits an http url into a base of scheme, host and optional port, and a path that keeps its
 * query string.
 */
package com.bytedance.bytewebview.jsb;

import com.bytedance.bytewebview.log.LogUtil;
import com.bytedance.bytewebview.util.UrlUtils2;

import java.net.URL;

public class UrlParser {


    public String baseUrl;
    public String path;
    private String url;

    public UrlParser(String url) {
        this.url = url;
    }

    public UrlParser parse() {
        // Anything not starting with http, including null, leaves baseUrl and path null.
        if (!UrlUtils2.isHttpUrl(url)) {
            return this;
        }

        URL url = null;
        try {
            url = new URL(this.url);
            String protocol = url.getProtocol();
            String host = url.getHost();
            int port = url.getPort();
            StringBuilder builder = new StringBuilder();
            if (host != null) {
                if (protocol != null) {
                    builder.append(protocol);
                    builder.append("://");
                }

                builder.append(host);
                // getPort returns -1 when the url has no explicit port, so no port is written in
                // that case.
                if (port > 0) {
                    builder.append(':');
                    builder.append(port);
                }
                builder.append("/");
            }

            this.baseUrl = builder.toString();

            StringBuilder pathBuilder = new StringBuilder();
            String urlPath = url.getPath();
            pathBuilder.append(urlPath);

            String query = url.getQuery();
            if (query == null) {
                query = "";
            } else {
                query = "?" + query;
            }
            pathBuilder.append(query);
            this.path = pathBuilder.toString();

        } catch (Throwable e) {
            // A malformed url fails at new URL, before either field is set, so both stay null and
            // the error is only logged.
            LogUtil.error("ParserUrl", "", e);
        }

        return this;
    }

}
