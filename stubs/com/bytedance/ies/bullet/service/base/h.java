// Stand-in for the container framework's event reporter: a service name, a status and two JSON
// parts.
package com.bytedance.ies.bullet.service.base;

import org.json.JSONObject;

public interface h {
    void a(String aid, int status, JSONObject category, JSONObject extra);
}
