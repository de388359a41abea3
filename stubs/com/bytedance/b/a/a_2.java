// Stand-in for the event SDK's monitor, which the app implements: a() receives the SDK's own
// monitor reports, true when it handled them.
package com.bytedance.b.a;

import java.util.List;

public interface a_2 {
    boolean a(List<? extends c_2> reports);
}
