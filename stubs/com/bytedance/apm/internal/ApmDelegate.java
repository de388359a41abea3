// Stand-in for the APM SDK's delegate: a(type) whether reports of that type are collected, which
// here is every type once the agent is started.
package com.bytedance.apm.internal;

public class ApmDelegate {
    private static final ApmDelegate INSTANCE = new ApmDelegate();

    public static ApmDelegate a() {
        return INSTANCE;
    }

    public boolean a(String type) {
        return type != null && com.bytedance.apm.c_2.o().length() > 0;
    }
}
