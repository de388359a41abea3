// Stands in for the APM SDK's constants: the default report host lists, which the SDK reports to
// when the app names no host. The host is a setting (setDefaultHost), which the start command and
// the tests point at the server stand-in.
package com.bytedance.apm.constant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Constants {
    public static final List<String> DEFAULT_LIST_A = new CopyOnWriteArrayList<>(List.of("https://monitor.example"));
    public static final List<String> DEFAULT_LIST_B = new CopyOnWriteArrayList<>(DEFAULT_LIST_A);
    public static final List<String> DEFAULT_LIST_C = new CopyOnWriteArrayList<>(DEFAULT_LIST_A);

    private Constants() {}

    public static void setDefaultHost(String host) {
        for (List<String> list : List.of(DEFAULT_LIST_A, DEFAULT_LIST_B, DEFAULT_LIST_C)) {
            list.set(0, host);
        }
    }
}
