// Stand-in for the container framework's preload callback: success with a path, or failure.
package com.bytedance.ies.bullet.service.base.resourceloader.config;

import java.util.List;

public interface f {
    void a(List<String> channels, String path);

    void a(List<String> channels, Throwable e);
}
