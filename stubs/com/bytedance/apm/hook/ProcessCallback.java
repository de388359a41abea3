// Stands in for the APM SDK's process start callback.
package com.bytedance.apm.hook;

public interface ProcessCallback {
}
