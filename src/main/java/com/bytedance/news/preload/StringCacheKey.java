/*
 * Cache key over a fixed string. Equality, hash and digest all come from the value, with the hash
 * and the UTF-8 bytes computed lazily and cached.
 */
package com.bytedance.news.preload;

import java.security.MessageDigest;

import com.bytedance.news.preload.callback.Digestible;

class StringCacheKey implements Digestible {

    public final String value;
    private int hash;
    private volatile byte[] bytes;

    StringCacheKey(String value) {
        this.value = value;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        messageDigest.update(getBytes());
    }

    private byte[] getBytes() {
        if (bytes == null) {
            bytes = value.getBytes(Digestible.UTF8);
        }
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StringCacheKey) {
            StringCacheKey other = (StringCacheKey) o;
            return value.equals(other.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0 marks "not computed", so a value whose hash is 0 is recomputed each call; the result
        // is the same either way.
        if (hash == 0) {
            hash = value.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return value;
    }
}
