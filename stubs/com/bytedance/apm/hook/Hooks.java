// Stands in for the APM SDK's hook registry: keeps the process callback and cipher last registered.
package com.bytedance.apm.hook;

import com.bytedance.common.cipher.ByteCipher;

public final class Hooks {
    public static volatile ProcessCallback processCallback;
    public static volatile ByteCipher cipher;

    private Hooks() {}

    public static void registerProcessCallback(ProcessCallback callback) {
        processCallback = callback;
    }

    public static void registerCipher(ByteCipher byteCipher) {
        cipher = byteCipher;
    }
}
