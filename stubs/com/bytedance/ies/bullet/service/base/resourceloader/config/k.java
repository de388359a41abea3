// Stand-in for the container framework's preload request settings: the app version.
package com.bytedance.ies.bullet.service.base.resourceloader.config;

public class k {
    public final String version;

    public k(String version) {
        this.version = version;
    }
}
