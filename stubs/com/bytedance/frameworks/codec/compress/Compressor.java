// Stands in for the in-house compression codec: gzip of the first length bytes.
package com.bytedance.frameworks.codec.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class Compressor {
    private Compressor() {}

    public static byte[] compress(byte[] src, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(src, 0, length);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}
