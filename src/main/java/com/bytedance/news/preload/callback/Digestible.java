package com.bytedance.news.preload.callback;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * @description: 可写入 MessageDigest 的摘要 key
 **/
public interface Digestible {
    // UTF-8 字符集
    Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Equal keys must write identical bytes so that their digests match.
     */
    void updateDigest(MessageDigest messageDigest);
}
