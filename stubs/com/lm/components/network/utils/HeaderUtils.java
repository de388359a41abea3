// Stand-in for the network SDK's header utility: header-safe values and the HDR-Sign signature
// (MD5 hex of the platform, version, device time, device id, install id and ssid joined by '|').
package com.lm.components.network.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HeaderUtils {
    /** Keeps printable ASCII only; a null value becomes "". */
    public static String normalizeHeaderValue(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c > 0x1f && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String buildSign(String platform, String version, String deviceTime, String tdid, String tiid, String ssid) {
        String text = platform + "|" + version + "|" + deviceTime + "|" + tdid + "|" + tiid + "|" + ssid;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String signVersion() {
        return "1";
    }
}
