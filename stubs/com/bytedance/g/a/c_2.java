// Stand-in for the template kit's view parameters: the modules (o), custom elements (p) and
// template data (q) a view is built with, its global props (m), group and client.
package com.bytedance.g.a;

import com.bytedance.g.a.e.a_2;
import com.bytedance.g.a.e.b_2;
import com.zenlafen.tasm.LynxViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 {
    public Map<String, b_2> o = new HashMap<>();
    public List<?> p;
    public a_2 q;
    public Map<String, Object> m = new HashMap<>();
    public String group;
    public boolean groupEnabled;
    public boolean cacheEnabled;
    public LynxViewClient client;

    public void a(Map<String, Object> globalProps) {
        m = new HashMap<>(globalProps);
    }

    public void a(String group, boolean enabled, boolean cache, Object extra) {
        this.group = group;
        this.groupEnabled = enabled;
        this.cacheEnabled = cache;
    }

    public void a(LynxViewClient client) {
        this.client = client;
    }
}
