// Stands in for the APM SDK's constants: the default report host lists, empty here (no host).
package com.bytedance.apm.constant;

import java.util.Collections;
import java.util.List;

public final class Constants {
    public static final List<String> DEFAULT_LIST_A = Collections.emptyList();
    public static final List<String> DEFAULT_LIST_B = Collections.emptyList();
    public static final List<String> DEFAULT_LIST_C = Collections.emptyList();

    private Constants() {}
}
