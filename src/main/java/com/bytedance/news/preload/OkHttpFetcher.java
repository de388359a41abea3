/*
 * Performs a blocking HTTP call and wraps a 2xx response as SourceData. The SourceData holds the
 * headers serialized to JSON, the body as an okio Source, and a UrlCacheKey built from the request
 * URL. Any other response, or an IOException, yields null. The response stays open while its body
 * is read, and OkHttpResponse.close closes the SourceData and then the response, so the caller
 * must close what fetch returns.
 */
package com.bytedance.news.preload;

import com.bytedance.news.preload.callback.Digestible;
import com.google.gson.Gson;
import com.ss.util.log.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Okio;
import okio.Source;

class OkHttpFetcher implements Fetcher {
    /**
     * Connect, read and write each time out after 3 seconds. Redirects are not followed, so a 3xx
     * reply is not successful and fetch returns null for it.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build();

    private Gson gson = new Gson();

    @Override
    public SourceData fetch(Request req) {
        OkHttpResponse result = null;
        try {
            Response response = client.newCall(req).execute();
            if (response.isSuccessful()) {
                final String headerJson = gson.toJson(Utils.toMap(response.headers()));
                result = new OkHttpResponse(
                        headerJson, Okio.source(response.body().byteStream()),
                        new UrlCacheKey(req.url().toString()), response);
            } else {
                Utils.closeQuietly(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (PreloadConfig.debug) {
                Logger.warn("OkHttpFetcher", "fetch error " + e.getMessage());
            }
            Utils.closeQuietly((Closeable) null);
        }
        return result;
    }

    static class OkHttpResponse extends SourceData {
        Response response;

        OkHttpResponse(String headers, Source bodySource, Digestible digest, Response response) {
            super(headers, bodySource, digest);
            this.response = response;
        }

        @Override
        public void close() {
            super.close();
            Utils.closeQuietly(response);
        }
    }
}
