// Stand-in for the push SDK's registration listener: a(success, type of the push channel).
package com.bytedance.push.d;

public interface m {
    void a(boolean success, int type);
}
