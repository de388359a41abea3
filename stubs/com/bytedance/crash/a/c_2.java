// Stand-in for the crash SDK's (Npth) log-flush callback, run before log files are collected.
package com.bytedance.crash.a;

public interface c_2 {
    void a();
}
