// Stand-in for the template engine's read-only map of values passed between page and native code.
package com.zenlafen.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    HashMap<String, Object> toHashMap();
}
