// Stand-in for the package store client that preloads template groups. There is no package server
// here, so each preload is reported as failed.
package com.lm.components.lynx.gecko;

import com.bytedance.ies.bullet.service.base.resourceloader.config.f;
import com.bytedance.ies.bullet.service.base.resourceloader.config.k;

import java.io.IOException;
import java.util.List;

public class GeckoDepender {
    public void a(k config, List<String> groups, f callback) {
        callback.a(groups, new IOException("no package server for version " + config.version));
    }
}
