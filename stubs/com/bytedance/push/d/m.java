// Stand-in for the push SDK's registration listener: a(success, token).
package com.bytedance.push.d;

public interface m {
    void a(boolean success, String token);
}
