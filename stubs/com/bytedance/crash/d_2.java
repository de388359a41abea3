// Stand-in for the crash SDK's (Npth) custom-exception reporter: hands the throwable to Npth.
package com.bytedance.crash;

public class d_2 {
    public static void a(Throwable throwable) {
        Npth.report(throwable);
    }
}
