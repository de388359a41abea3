// Stands in for the APM SDK's report pipeline part Encryptor (a type only here).
package com.bytedance.apm.pipeline;

public interface Encryptor {
}
