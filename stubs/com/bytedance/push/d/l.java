// Stand-in for the push SDK's core: a(client) configures it, a(params, force) hands it the
// common params and starts the registration.
package com.bytedance.push.d;

import java.util.Map;

public interface l {
    void a(com.bytedance.push.c_2 client);

    void a(Map<String, String> commonParams, boolean force);
}
