// Stand-in for the APM SDK's log-flush callback, run before log files are collected.
package com.bytedance.apm.a;

public interface e {
    void a();
}
