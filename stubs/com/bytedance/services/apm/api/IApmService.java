// Stands in for the APM SDK's service type.
package com.bytedance.services.apm.api;

public interface IApmService {
    boolean isOnlyMainProcess();
}
