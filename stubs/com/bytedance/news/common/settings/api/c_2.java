// Stand-in for the remote-settings SDK's fetch result: a success, b the settings data, c the
// vid info, d the ctx_infos token.
package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

public class c_2 {
    public boolean a;
    public e b;
    public JSONObject c;
    public String d;
}
