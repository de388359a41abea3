// Stand-in for the crash SDK's (Npth) crash callback type.
package com.bytedance.crash;

public interface ICrashCallback {
}
