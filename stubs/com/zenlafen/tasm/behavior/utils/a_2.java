// Stand-in for the template engine's element method invoker: calls an element's method by name.
package com.zenlafen.tasm.behavior.utils;

import com.zenlafen.react.bridge.Callback;
import com.zenlafen.react.bridge.ReadableMap;

public interface a_2<T> {
    void invoke(T ui, String method, ReadableMap params, Callback callback);
}
