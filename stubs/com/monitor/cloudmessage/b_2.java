// Stand-in for the cloud-command service handed to the APM agent (main process only).
package com.monitor.cloudmessage;

import com.bytedance.services.apm.api.IApmService;

public class b_2 implements IApmService {
    @Override
    public boolean isOnlyMainProcess() {
        return true;
    }
}
