// Stand-in for the template kit's package-update callback (nothing to report by default).
package com.bytedance.g.a.b;

public interface a_2 {
}
