// Stand-in for the crash SDK's (Npth) log-file strategy: lists the files of a log directory.
package com.bytedance.crash.a;

import java.util.List;

public interface d_2 {
    List<String> a(String dirPath, long lockedAt);
}
