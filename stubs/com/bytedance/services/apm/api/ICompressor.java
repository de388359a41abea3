// Stands in for the APM SDK's compressor type.
package com.bytedance.services.apm.api;

public interface ICompressor {
    byte[] compress(byte[] src);
}
