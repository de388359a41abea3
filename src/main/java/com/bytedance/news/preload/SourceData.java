/*
 * A cache entry made of a header JSON string and a body Source, keyed by a Digestible. Headers are
 * parsed lazily with Gson and cached, and the media type, encoding and MIME string come from the
 * Content-Type header. The write methods persist the headers, the body text or the raw source to a
 * Sink and close the sink afterwards. writeSource also consumes and closes the source and reports
 * its length to PreloadManager listeners. copy buffers the source in memory so both this entry and
 * the copy stay readable.
 */
package com.bytedance.news.preload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

import com.bytedance.news.preload.callback.CachedEntry;
import com.bytedance.news.preload.callback.Digestible;
import com.bytedance.news.preload.cache.network.NetworkType;
import com.ss.log.util.Log;

public class SourceData implements CachedEntry, Cloneable {

    public Source source;
    private Digestible cacheKey;
    /**
     * Distinct from source: body is a String written by writeBody, while source is the stream
     * written by writeSource.
     */
    public String body;
    private HashMap<String, String> headers;
    private MediaType mediaType;
    private String headerJson;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public SourceData(String headerJson, Source source, Digestible cacheKey) {
        this.headerJson = headerJson;
        this.source = source;
        this.cacheKey = cacheKey;
    }

    public SourceData(String header, Source source, Digestible cacheKey, String body) {
        this.headerJson = header;
        this.source = source;
        this.cacheKey = cacheKey;
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Parses once per headerJson; a parse failure is logged and leaves headers null for the
        // next block.
        if (this.headers == null && !TextUtils.isEmpty(headerJson)) {
            if (PreloadConfig.debug) {
                Log.debug("SourceData", "header str = " + headerJson);
            }
            try {
                Type headerMap = new TypeToken<HashMap<String, String>>() {
                }.getType();
                this.headers = new Gson().fromJson(headerJson, headerMap);
            } catch (Exception e) {
                Log.debug("SourceData", "parse header fail,  str = " + headerJson);
            }
            if (PreloadConfig.debug) {
                Log.debug("SourceData", "header size = " + (this.headers == null ? 0 :
                        this.headers.size()));
            }
        }
        // Never returns null: empty or unparsable JSON gives a cached, mutable empty map.
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        return headers;
    }

    public void setHeaderJson(String headerJson) {
        this.headerJson = headerJson;
        // Clearing the parsed map makes the next getHeaders reparse the new JSON.
        this.headers = null;
    }

    public String getBody() {
        return body;
    }

    //mime type, e.g. text/html
    @Override
    public String getUrl() {
        // Returns the MIME type rather than a URL, e.g. "text/html" for "text/html;
        // charset=UTF-8"; parameters are dropped.
        MediaType mediaType = getMediaType();
        return mediaType.type() + "/" + mediaType.subtype();
    }

    @Override
    public String getEncoding() {
        // "charset=UTF-8" gives "UTF-8"; a Content-Type with no charset gives null.
        Charset charset = getMediaType().charset();
        if (charset != null) {
            return charset.toString();
        } else {
            return null;
        }
    }

    public MediaType getMediaType() {
        if (mediaType == null) {
            String contentType;
            // Only these two exact spellings are looked up; otherwise HTML in UTF-8 is assumed.
            // The parsed type is cached for the object's lifetime.
            if (getHeaders() != null && getHeaders().containsKey("Content-Type")) {
                contentType = getHeaders().get("Content-Type");
            } else if (getHeaders() != null && getHeaders().containsKey("content-type")) {
                contentType = getHeaders().get("content-type");
            } else {
                contentType = "text/html; charset=UTF-8";
            }
            mediaType = Utils.parseMediaType(contentType);
        }
        return mediaType;
    }

    @Override
    public Source getSource() {
        return source;
    }

    @Override
    public Digestible getDigest() {
        return cacheKey;
    }

    public boolean writeHeaders(Sink output) {
        boolean success = false;
        try {
            BufferedSink writer = Okio.buffer(output);
            //write header json
            if (PreloadConfig.debug) {
                Log.debug("SourceData", "write sink = " + headerJson);
            }
            writer.writeUtf8(headerJson);
            writer.flush();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The sink is closed whether or not the write succeeded; true only after the flush
            // completes.
            Utils.closeQuietly(output);
        }
        return success;
    }

    public boolean writeBody(Sink output) {
        boolean success = false;
        if (body == null) {
            // A null body is written as a single space, and the field keeps that space afterwards.
            body = " ";
        }
        try {
            BufferedSink writer = Okio.buffer(output);
            //write body
            if (PreloadConfig.debug) {
                Log.debug("SourceData", "write sink = " + body);
            }
            writer.writeUtf8(body);
            writer.flush();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(output);
        }
        return success;
    }

    public boolean writeSource(Sink output) {
        boolean success = false;
        try {
            BufferedSink writer = Okio.buffer(output);
            // writeAll drains the whole source, and its byte count is what is logged and reported;
            // the source is closed in finally, so it is spent afterwards.
            long rsp = writer.writeAll(source);
            writer.flush();
            if (PreloadConfig.debug) {
                Log.debug("SourceData", cacheKey.toString() + " write length = " + rsp);
            }
            success = true;
            reportStats(getHeaders(), rsp);
        } catch (FileNotFoundException f) {
            f.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(output);
            Utils.closeQuietly(source);
        }
        return success;
    }

    private void reportStats(Map<String, String> headers, long rsp) {
        // Needs the PreloadConfig singleton for its context; URL and tag come from the "fetch_url"
        // and "fetch_tag" headers and may be null.
        int networkValue = NetworkType.fromContext(PreloadConfig.getInstance().context).getValue();
        String url = headers.get("fetch_url");
        String tag = headers.get("fetch_tag");
        CacheEvent event = new CacheEvent(networkValue, rsp, url, tag);
        PreloadManager.notifyListeners(event);
    }

    @Override
    public void close() {
        Utils.closeQuietly(source);
    }

    public SourceData copy() {
        // This local holds the source text and shadows the field; the copy gets the field's body,
        // not this text.
        String body = null;
        try {
            // Reading consumes the source, so it is replaced by a fresh stream over the same text,
            // keeping this entry readable.
            body = Okio.buffer(source).readUtf8();
            source.close();
            source = Okio.source(Utils.toStream(body));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Empty source text gives null, as does a read failure.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        Source source = Okio.source(Utils.toStream(body));
        return new SourceData(headerJson, source, cacheKey, this.body);
    }
}
