// Stand-in for the template kit's base client and its builder: the application and the switches
// the host sets; building it also hands the application to the engine's environment.
package com.bytedance.g.a.c;

import android.app.Application;

import com.zenlafen.tasm.LynxEnv;

import java.util.List;

public final class c_2 {
    private c_2() {
    }

    public static final class a_2 {
        private final Application application;
        private boolean debug;

        public a_2(Application application) {
            this.application = application;
        }

        public a_2 a(boolean debug) {
            this.debug = debug;
            return this;
        }

        public a_2 b(boolean flag) {
            return this;
        }

        public a_2 a(com.bytedance.g.a.b.a_2 callback) {
            return this;
        }

        public a_2 a(List<String> accessKeys) {
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T a() {
            LynxEnv.inst().appContext = application;
            return (T) new com.bytedance.ies.bullet.service.base.c.a_2(application, debug);
        }
    }
}
