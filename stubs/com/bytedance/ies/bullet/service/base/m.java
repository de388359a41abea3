// Stand-in for the container framework's load callback: the result, or an error code and message.
package com.bytedance.ies.bullet.service.base;

public interface m {
    void a(r result);

    void a(int code, String message);
}
