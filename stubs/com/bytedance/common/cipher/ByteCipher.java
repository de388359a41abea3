// Stands in for the in-house cipher type the APM SDK registers.
package com.bytedance.common.cipher;

public interface ByteCipher {
}
