/*
 * Cache key for a URL that ignores the fragment. Equality, hash and digest use the URL cut at its
 * last '#', while toString returns the full URL.
 */
package com.bytedance.news.preload;

import java.security.MessageDigest;

import com.bytedance.news.preload.callback.Digestible;

class UrlCacheKey implements Digestible {

    public String url;
    private int hash;
    private String key;
    private volatile byte[] bytes;

    UrlCacheKey(String url) {
        this.url = url;
        // "a#b#c" gives key "a#b", and "a#b" and "a#c" compare equal. url must be non-null, or
        // contains throws.
        if (url.contains("#")) {
            this.key = url.substring(0, url.lastIndexOf("#"));
        } else {
            this.key = url;
        }
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        messageDigest.update(getBytes());
    }

    private byte[] getBytes() {
        if (bytes == null) {
            bytes = key.getBytes(UTF8);
        }
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UrlCacheKey) {
            UrlCacheKey other = (UrlCacheKey) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            hash = key.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        // Differs from the key, so two equal keys may print differently.
        return url;
    }
}
