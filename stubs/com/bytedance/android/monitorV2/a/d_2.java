// Stand-in for the hybrid monitor's exception handler.
package com.bytedance.android.monitorV2.a;

public interface d_2 {
    void a(Throwable e);
}
