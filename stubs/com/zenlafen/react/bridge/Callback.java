// Stand-in for the template engine's JS callback type (com.zenlafen.react.bridge): a function the
// page hands to native code and native code calls back with the result.
package com.zenlafen.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
