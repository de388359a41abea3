/*
 * Holds the marker of whatever is active; release clears it only when given that same instance,
 * while clear always does.
 */
package com.bytedance.account.sdk.login.flow;

public class ActiveHolder {

    public Marker current;

    public void release(Marker marker) {
        if (marker == current) {
            current = null;
        }
    }

    public void clear() {
        current = null;
    }

    public interface Marker {
    }
}
