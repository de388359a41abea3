// Stand-in for the container framework's resource loader: keeps the settings it is started with.
package com.bytedance.ies.bullet.a.a;

import android.app.Application;

import com.bytedance.ies.bullet.service.base.IResourceLoaderService;
import com.bytedance.ies.bullet.service.base.resourceloader.config.i;

public class j implements IResourceLoaderService {
    public final Application application;
    public i config;

    public j(Application application) {
        this.application = application;
    }

    public void init(i config) {
        this.config = config;
    }
}
