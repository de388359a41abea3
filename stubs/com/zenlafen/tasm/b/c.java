// Stand-in for the template engine's element event: the element's sign, the event name and its
// detail values.
package com.zenlafen.tasm.b;

import java.util.HashMap;
import java.util.Map;

public class c {
    public final int sign;
    public final String name;
    public final Map<String, Object> detail = new HashMap<>();

    public c(int sign, String name) {
        this.sign = sign;
        this.name = name;
    }

    public void a(String key, Object value) {
        detail.put(key, value);
    }
}
