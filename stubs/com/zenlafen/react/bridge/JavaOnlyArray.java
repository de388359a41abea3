// Stand-in for the template engine's array of values built on the Java side.
package com.zenlafen.react.bridge;

import java.util.ArrayList;

public class JavaOnlyArray extends ArrayList<Object> {
    public void pushMap(ReadableMap map) {
        add(map);
    }
}
