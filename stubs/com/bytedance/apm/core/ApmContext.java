// Stands in for the APM SDK's dynamic-parameters type: a() the extra params, b() the device id,
// c() the aid, read when a report is sent.
package com.bytedance.apm.core;

import java.util.Map;

public interface ApmContext {
    Map<String, String> a();

    String b();

    long c();
}
